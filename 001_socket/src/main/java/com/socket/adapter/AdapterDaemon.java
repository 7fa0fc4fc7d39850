/*
 * Sets up log4j from ./conf/log4j.xml, reads port-forwarding rules from ./conf/adapter.properties,
 * and turns each rule into a SocketInfo in the shared static list. It then hands that list to
 * AdapterSocket, which starts one listener thread per rule. The constructor must run before
 * startAdapter, because it fills the list that main passes on.
 */
package com.socket.adapter;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class AdapterDaemon{

	private Logger log = Logger.getLogger(getClass().getName());
	/**
	 * Static and empty until the constructor runs, which appends one entry per configured rule.
	 */
	static List<SocketInfo> list = new ArrayList<SocketInfo>();
	public static void main(String[] args) throws Exception {
		AdapterDaemon ad = new AdapterDaemon();
		ad.startAdapter(list);
	}
	public AdapterDaemon() throws FileNotFoundException, IOException{
		DOMConfigurator.configure("./conf/log4j.xml");
		Properties props = new Properties();
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream("./conf/adapter.properties"))) {
			props.load(in);
		}
		// adapter.size is parsed again on each pass, and rules come from keys adapter0 through
		// adapter{size-1}; a missing adapter.size makes parseInt throw.
		for (int i = 0; i <Integer.parseInt(props.getProperty("adapter.size"));i++) {
			String adapter = props.getProperty("adapter" + i);
			SocketInfo info = new SocketInfo();
	        info.setLocalPort(Integer.parseInt(adapter.substring(0, adapter.indexOf("->"))));
	        info.setRemoteHost(adapter.substring(adapter.indexOf("->")+2, adapter.indexOf(":")));
	        info.setRemotePort(Integer.parseInt(adapter.substring(adapter.indexOf(":")+1, adapter.length())));
	        list.add(info);
	        log.error(info);
		}
	}
	public void startAdapter(List<SocketInfo> list) throws Exception{
        AdapterSocket as = new AdapterSocket(list);
        as.initThread();
	}
}
