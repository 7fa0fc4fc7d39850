package com.socket.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Starts the line server: each received line goes to TimeServerHandler, which reaches the other
 * sessions through ioAcceptor.
 */
public class MinaTimeServer {

    public static final int PORT = 9123;
    public static IoAcceptor ioAcceptor;

    public static void main(String[] args) throws IOException {
        NioSocketAcceptor acceptor = new NioSocketAcceptor();
        // Lets a restart bind the port while connections it closed are still in TIME_WAIT.
        acceptor.setReuseAddress(true);
        ioAcceptor = acceptor;
        ioAcceptor.getFilterChain().addLast("codec",
                new ProtocolCodecFilter(new TextLineCodecFactory(StandardCharsets.UTF_8)));
        ioAcceptor.setHandler(new TimeServerHandler());
        ioAcceptor.bind(new InetSocketAddress(PORT));
        System.out.println("MinaTimeServer listening on port " + PORT);
    }
}
