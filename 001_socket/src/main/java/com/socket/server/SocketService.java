/*
 * Listens on each configured port and hands every accepted connection to a SocketContext on that
 * port's thread pool. The list constructor stores the ports in a static field, and
 * initServerThread starts one thread per port. Each thread is built with the single-port
 * constructor and runs run(). The list must be set before initServerThread, which reads the static
 * field.
 */
package com.socket.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class SocketService implements Runnable {
	private static Logger log = Logger.getLogger(SocketService.class.getName());
	/**
	 * Static, so it is shared across instances and replaced by each call to the list constructor.
	 */
	private static List<Integer> ports;
	private int  port;
	
	public static List<Integer> getPorts() {
		return ports;
	}

	public static void setPorts(List<Integer> ports) {
		SocketService.ports = ports;
	}


	public SocketService(int port) {
		this.port = port;
	}

	public SocketService(List<Integer> ports) {
		setPorts(ports);
	}

	public void initServerThread() {
		Iterator<Integer> iterator = ports.iterator();
		while (iterator.hasNext()) {
			Integer port = iterator.next();
			new Thread(new SocketService(port)).start();
		}
	}

	public void run() {
		ServerSocket ssc = null;
		// Core 6 and max 10 threads with a 10000-second keep-alive; because the
		// LinkedBlockingQueue is unbounded, the pool stays at 6 threads and further connections
		// wait in the queue.
		ThreadPoolExecutor execpool = 
				new ThreadPoolExecutor(6, 10, 10000, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
		try {
			ssc = new ServerSocket(port);
			log.info("端口"+port+"开始监听……");
			while (true) {
				// The loop ends only when bind or accept throws; the catch then logs the port, and
				// finally closes the listener and shuts the pool down, letting queued handlers
				// finish.
				Socket sc = ssc.accept();
				log.info("收到连接，创建新线程处理" + "["
						+ sc.getRemoteSocketAddress() + "]连接。");
				execpool.execute(new SocketContext(sc));
				// Pool statistics are logged after every submit, and the counts are approximate
				// snapshots.
				log.info("-========监听端口" + ssc.getLocalPort() + "线程池信息=========-");
				log.info("|目前现在活动的线程数：\t"+execpool.getActiveCount()+"\t\t|");
				log.info("|已完成执行的任务总数：\t"+execpool.getCompletedTaskCount()+"\t\t|");
				log.info("|历史线程池最大线程数：\t"+execpool.getLargestPoolSize()+"\t\t|");
				log.info("|现在线程池中的线程数：\t"+execpool.getPoolSize()+"\t\t|");
				log.info("|已经接收的线程任务数：\t"+execpool.getTaskCount()+"\t\t|");
				log.info("|线程池现在等待队列数：\t"+execpool.getQueue().size()+"\t\t|");
				log.info("-========监听端口" + ssc.getLocalPort() + "线程池信息=========-");
			}
		} catch (Exception e) {
			log.error("端口：" + port + "监听失败！");
			log.error(e);
		} finally {
			try {
				if (ssc != null) {
					ssc.close();
				}
				execpool.shutdown();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
