/*
 * Answers one client connection with a canned reply. It takes a single read of the request and
 * picks an XML file by strings found in it. It then writes that file's content back and closes the
 * socket. run wraps the exchange so errors are logged and the socket is closed either way.
 */
package com.socket.server;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class SocketContext implements Runnable{

	private static Logger log = Logger.getLogger(SocketContext.class.getName());
	private Socket sc;
	public SocketContext(Socket sc) {
		this.sc = sc;
	}
	public void run() {
		try {
			socketHandle();
		} catch (Exception e) {
			log.error(e);
		} finally {
			try {
				sc.close();
			} catch (IOException e) {
				log.error(e);
			}
		}
	}
	private void socketHandle() throws Exception {
		int len = 0;
		InputStream  in = sc.getInputStream();
		OutputStream out = sc.getOutputStream();
		// Set before sizing the buffer; the platform may adjust the value, so the buffer follows
		// what getReceiveBufferSize reports.
		sc.setReceiveBufferSize(32*1024);
		// Waits 100 ms, then blocks until bytes or end of stream arrive. The request is whatever
		// arrived in that first burst, taken with a single read; a client that closed gets none.
		TimeUnit.MILLISECONDS.sleep(100);
		byte[] buf = new byte[sc.getReceiveBufferSize()];
		if ((len = in.read(buf)) == -1) {
			return;
		}
		String inStr = new String(buf,0,len,"UTF-8");
		String msg = null;
		// Only a request holding both T0003 and 5900000000001390 gets T0003.xml; every other
		// request, with or without T0022, gets T0022.xml.
		if (inStr.indexOf("T0003") > -1 && inStr.indexOf("5900000000001390") > -1) {
			msg = getXMLmsg("T0003.xml");
		}else if(inStr.indexOf("T0022") > -1 ){
			msg = getXMLmsg("T0022.xml");
		}else{
			msg = getXMLmsg("T0022.xml");
		}
		log.info("本地端口："+sc.getLocalPort()+"收到：【"+sc.getRemoteSocketAddress()+"】报文内容：" + inStr);
		// Reply bytes are encoded with the platform default charset.
		out.write(msg.getBytes());
		out.flush();
		in.close();
		out.close();
		sc.close();
	}
	/**
	 * Opens the file relative to the working directory and returns the last line read, since each
	 * readLine overwrites msg. An empty file gives null, and a missing one also gives null after
	 * logging the working directory.
	 */
	public String getXMLmsg(String fileName) {
		String msg = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(fileName));
			while (br.ready()) {
				msg = br.readLine();
			}
		} catch (Exception e) {
			log.error(System.getProperty("user.dir") + "目录下没有" +fileName);
		} finally{
			 try {
				if(br!=null){br.close();}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
}
