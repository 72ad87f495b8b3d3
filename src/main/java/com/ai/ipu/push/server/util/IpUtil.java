/*
 * Reads the IP text or port of a Netty channel's local or remote end by casting its address to
 * InetSocketAddress; any other address type throws ClassCastException.
 */
package com.ai.ipu.push.server.util;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;

/**
 * Reads the addresses of a channel's two ends.
 */
public class IpUtil {
	public static String getLocalHost(Channel channel) {
		return ((InetSocketAddress) channel.localAddress()).getAddress().getHostAddress();
	}
	
	public static int getLocalPort(Channel channel) {
		return ((InetSocketAddress) channel.localAddress()).getPort();
	}
	
	public static String getRemoteHost(Channel channel) {
		// getHostAddress yields numeric text such as 127.0.0.1.
		return ((InetSocketAddress) channel.remoteAddress()).getAddress().getHostAddress();
	}
	
	public static int getRemotePort(Channel channel) {
		return ((InetSocketAddress) channel.remoteAddress()).getPort();
	}
}
