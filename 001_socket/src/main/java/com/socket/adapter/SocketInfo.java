/*
 * Holds one forwarding rule: the local port to listen on and the remote host and port to connect
 * to. Ports default to 0 and the host to null until set, and toString gives the form logged when
 * rules are loaded.
 */
package com.socket.adapter;

public class SocketInfo {
	private int localPort;
	private int remotePort;
	private String remoteHost;
	public int getLocalPort() {
		return localPort;
	}
	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}
	public int getRemotePort() {
		return remotePort;
	}
	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}
	public String getRemoteHost() {
		return remoteHost;
	}
	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}
	@Override
	public String toString() {
		return "SocketInfo [localPort=" + localPort + ", remotePort="
				+ remotePort + ", remoteHost=" + remoteHost + "]";
	}
}
