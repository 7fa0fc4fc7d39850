/*
 * Runs a TCP port forwarder for a list of rules. initThread starts one thread per SocketInfo, and
 * each thread listens on the rule's local port. For every accepted client it connects to the
 * remote host and port, then pumps bytes both ways with two SocketMapping copiers. The list
 * constructor stores the rules in a static field, while the single-rule constructor carries one
 * SocketInfo per thread, so the list constructor must run before initThread.
 */
package com.socket.adapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class AdapterSocket implements Runnable{
	private static Logger log = Logger.getLogger(AdapterSocket.class.getName());
	/**
	 * Static, so every instance shares it, and each call to the list constructor replaces it.
	 */
	private static List<SocketInfo> adapterLists;
	SocketInfo scInfo;
	public static List<SocketInfo> getAdapterLists() {
		return adapterLists;
	}
	public static void setAdapterLists(List<SocketInfo> adapterLists) {
		AdapterSocket.adapterLists = adapterLists;
	}
	public AdapterSocket(List<SocketInfo> adapterLists) throws Exception {
		setAdapterLists(adapterLists);
	}
	public AdapterSocket(SocketInfo scInfo) {
		this.scInfo = scInfo;
	}
	/**
	 * Threads are started and not joined, so this returns at once while each thread runs
	 * initAdapter for its own rule.
	 */
	public void initThread() throws Exception{
		Iterator<SocketInfo> iterator = adapterLists.iterator();
		while (iterator.hasNext()) {
			SocketInfo socketInfo = iterator.next();
			new Thread(new AdapterSocket(socketInfo)).start();
		}
	}
	public void initAdapter(SocketInfo socketInfo)throws Exception{
		int localPort = socketInfo.getLocalPort();
		String remoteHost = socketInfo.getRemoteHost();
		int remotePort = socketInfo.getRemotePort();
	    ServerSocket server = null;
        try{
        	// Binding fails if the port is taken; the exception passes through finally, and run
        	// prints it, ending only this rule's thread.
        	server = new ServerSocket(localPort);
        	log.info("启动本地监听:"+localPort);
			// Only a throw from accept ends the loop; each client is handed off so the next accept
			// is not held up.
			while(true){
				Socket insocket = server.accept();
        		try{
        			Socket outsocket = new Socket(remoteHost, remotePort);
        			log.info("与转发地址["+remoteHost+":"+remotePort+"]连接成功！");
        			log.info(localPort+"->转发["+remoteHost+":"+remotePort+"]！");
        			// Each connection gets its own pool, and shutdown in finally still lets both
        			// submitted copiers run to completion while refusing new tasks.
        			ExecutorService exec = Executors.newFixedThreadPool(10);
        			try {
        				exec.execute(new SocketMapping(insocket, outsocket));
        				exec.execute(new SocketMapping(outsocket, insocket));
        			} finally {
        				exec.shutdown();
        			}
        		}catch(Exception e){
        			log.error(e + "|与转发地址["+remoteHost+":"+remotePort+"]连接失败！");
        			insocket.close();
        		}
        	}
        }finally{
        	if (server != null) {
        		server.close();
        	}
        }
	}
	/**
	 * Copies bytes one way until end of stream, or until a read, write or sleep throws. It then
	 * closes both sockets, which makes the opposite copier fail on its next call and close too.
	 */
	class SocketMapping extends Thread{
		private Socket socket, target;
	    /**
	     * Each read moves at most 16384 bytes at a time.
	     */
	    private byte[] dataBuf = new byte[16384];
		private int dataLen;
		private InputStream thisIn;
        private OutputStream targetOut;
        public SocketMapping(Socket source, Socket dest)throws IOException{
        	socket = source;target = dest;
        	thisIn = socket.getInputStream();
        	targetOut = target.getOutputStream();
        }
		/**
		 * Between reads it sleeps 10 ms; a read of 0 writes nothing, while -1 ends the loop and
		 * finally closes both sockets.
		 */
		public void run(){
			try {
				do {
					dataLen = this.thisIn.read(dataBuf);// 接受数据
					if (dataLen > 0) {
						log.info("本地端口：" + "[" + socket.getLocalPort()+ "]转发到[" + target.getRemoteSocketAddress()
								+ "] 内容：" + new String(dataBuf, 0, dataLen));
						targetOut.write(dataBuf, 0, dataLen);
						targetOut.flush();
					}
					TimeUnit.MILLISECONDS.sleep(10);
				} while (dataLen != -1);
			} catch (Exception e) {
				return;
			}finally{
				try {
					this.socket.close();
					this.target.close();
				} catch (Exception e2) {
					log.error("异常关闭！");
				}
			}
		}
	}
	/**
	 * Exceptions from initAdapter, such as a failed bind, are printed and end only this thread.
	 */
	@Override
	public void run() {
		try {
			initAdapter(scInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
