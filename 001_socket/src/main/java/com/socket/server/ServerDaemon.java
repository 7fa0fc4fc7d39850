/*
 * Starts the stub server. The constructor configures log4j from ./conf/log4j.xml and reads
 * listening ports from ./conf/adapter.properties into a static list. startServer then hands the
 * list to SocketService, which starts one listener thread per port and returns. The process keeps
 * running through those non-daemon threads.
 */
package com.socket.server;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class ServerDaemon {

	private static Logger log = Logger.getLogger(ServerDaemon.class.getName());
	private static List<Integer> ports = new ArrayList<Integer>();
	public static void main(String[] args) throws FileNotFoundException, IOException {
		ServerDaemon sd = new ServerDaemon();
		sd.startServer();
	}
	public ServerDaemon() throws FileNotFoundException, IOException{
		DOMConfigurator.configure("./conf/log4j.xml");
		Properties props = new Properties();
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream("./conf/adapter.properties"))) {
			props.load(in);
		}
		// The port count reuses adapter.size, and keys localServerPort0 through
		// localServerPort{size-1} must each hold a number, or parseInt throws and construction
		// fails.
		int size = Integer.parseInt(props.getProperty("adapter.size"));
		for (int i = 0; i < size; i++) {
			String port = props.getProperty("localServerPort" + i);
			ports.add(Integer.parseInt(port));
		}
	}
	public void startServer(){
		log.info("===================================");
		log.info("Socket Server Starting...");
		SocketService ss = new SocketService(ports);
		ss.initServerThread();
		log.info("Socket Server Running...");
		log.info("version 1.0 @author example-author");
		log.info("===================================");
	}
}
