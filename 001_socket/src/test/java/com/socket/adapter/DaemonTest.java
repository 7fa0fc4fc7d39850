/*
 * Runs the request server and the adapter in this JVM and checks them over localhost. Each request
 * opens a fresh connection, writes text with no line ending, reads until the peer closes, and
 * compares the result with a trimmed reply file from the working directory.
 */
package com.socket.adapter;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.socket.server.ServerDaemon;
import com.socket.server.SocketContext;

/** Both daemons, started once from the shipped conf/adapter.properties: 9001->8001, 9002->8002. */
public class DaemonTest {

    @BeforeClass
    public static void start() throws Exception {
        // These run once before any test, so every test shares the same listening ports.
        ServerDaemon.main(new String[0]);
        AdapterDaemon.main(new String[0]);
    }

    /** Sends the request and returns all that comes back before end of stream. */
    static String request(int port, String request) throws Exception {
        Socket socket = null;
        // Up to 51 tries, 100 ms apart, give the daemons about five seconds to bind, and the last
        // failure is rethrown.
        for (int i = 0; socket == null; i++) {
            try {
                socket = new Socket("localhost", port);
            } catch (IOException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
        try (Socket s = socket) {
            // If the peer never ends the stream, the read fails after five seconds instead of
            // hanging.
            s.setSoTimeout(5000);
            s.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String reply(String file) throws IOException {
        return Files.readString(Paths.get(file)).trim();
    }

    @Test
    public void serverAnswersT0003OnlyWithBothMarkersElseT0022ThenCloses() throws Exception {
        assertEquals(reply("T0003.xml"), request(8001, "T0003 5900000000001390"));
        assertEquals(reply("T0022.xml"), request(8002, "T0003 only"));
        assertEquals(reply("T0022.xml"), request(8001, "T0022"));
    }

    @Test(timeout = 5000)
    public void serverLetsGoOfAClientThatClosesWithoutSending() throws Exception {
        // The client closes before accept, so SocketContext reads end of stream at once, and the
        // timeout fails the test if run blocks.
        try (ServerSocket listener = new ServerSocket(0)) {
            new Socket("localhost", listener.getLocalPort()).close();
            new SocketContext(listener.accept()).run();
        }
    }

    @Test
    public void adapterRelaysRequestAndReplyThenEndOfStream() throws Exception {
        assertEquals(reply("T0003.xml"), request(9001, "T0003 5900000000001390"));
        assertEquals(reply("T0022.xml"), request(9002, "T0022"));
    }

    @Test
    public void refusedRemoteClosesClientAndListenerGoesOn() throws Exception {
        SocketInfo info = new SocketInfo();
        info.setRemoteHost("localhost");
        // Both ports are closed again at once, so connects to the remote one are refused and the
        // adapter can bind the local one.
        try (ServerSocket closedRemote = new ServerSocket(0); ServerSocket local = new ServerSocket(0)) {
            info.setRemotePort(closedRemote.getLocalPort());
            info.setLocalPort(local.getLocalPort());
        }
        new AdapterSocket(Arrays.asList(info)).initThread();
        // An empty reply means the adapter closed the client unanswered, and the repeated request
        // shows the listener still accepts.
        assertEquals("", request(info.getLocalPort(), "T0022"));
        assertEquals("", request(info.getLocalPort(), "T0022"));
    }
}
