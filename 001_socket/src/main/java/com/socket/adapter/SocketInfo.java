package com.socket.adapter;

/**
 * One forwarding entry: the local listen port, plus the remote host and port that traffic is
 * relayed to.
 */
public class SocketInfo {
	private int locatPort;
	private int remotePort;
	private String remotetHost;
	public int getLocatPort() {
		return locatPort;
	}
	public void setLocatPort(int locatPort) {
		this.locatPort = locatPort;
	}
	public int getRemotePort() {
		return remotePort;
	}
	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}
	public String getRemotetHost() {
		return remotetHost;
	}
	public void setRemotetHost(String remotetHost) {
		this.remotetHost = remotetHost;
	}
	@Override
	public String toString() {
		return "SocketInfo [locatPort=" + locatPort + ", remotePort="
				+ remotePort + ", remotetHost=" + remotetHost + "]";
	}
}
