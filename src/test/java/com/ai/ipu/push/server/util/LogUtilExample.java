/*
 * Calls every LogUtil send and log method once and prints the results. main binds a UDP socket on
 * the configured udpLogHost and udpLogPort, gives a Netty channel real loopback addresses and
 * client id client1, then runs each call in order. Logger and topic-response lines print through
 * this class's methods. Datagrams wait in the socket's buffer and are printed at the end.
 */
package com.ai.ipu.push.server.util;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.push.server.config.PushConfig;
import com.ai.ipu.push.server.topic.ITopicResponse;
import com.ai.ipu.push.server.util.PushConstant.LogCode;

import io.netty.channel.Channel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/**
 * Calls each LogUtil job once. This class is the logger and, named under logCode in
 * topic-action.properties, the topic response; a UDP socket stands for the log collector.
 */
public class LogUtilExample implements ILogger, ITopicResponse {
	public void debug(String content) { System.out.println("debug " + content); }
	public void info(String content) { System.out.println("info " + content); }
	public void warn(String content) { System.out.println("warn " + content); }
	public void error(String content) { System.out.println("error " + content); }
	
	public void doLog(String topic, String clientId, String content) {
		System.out.println("doLog " + topic + " " + clientId + " " + content);
	}
	
	public static void main(String[] args) throws Exception {
		// Bound before any send so the datagrams queue here; parseInt throws if udpLogPort is
		// missing.
		DatagramSocket collector = new DatagramSocket(new InetSocketAddress(
				PushConfig.getValue("udpLogHost"), Integer.parseInt(PushConfig.getValue("udpLogPort"))));
		// Port 0 picks a free port; the connection is never accepted, yet the connect completes
		// through the listen backlog.
		ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("localhost", 0));
		// The wrapped connected socket supplies the addresses that the connect and disconnect logs
		// read.
		Channel channel = new NioSocketChannel(SocketChannel.open(server.getLocalAddress()));
		NettyAttrUtil.setAttribute(channel, NettyAttrUtil.ATTR_CLIENT_ID, "client1");
		ILogger log = new LogUtilExample();
		// Insertion order holds, so the fields go out as k1 then k2.
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put("k1", "v1");
		map.put("k2", "v2");
		
		LogUtil.sendByUdp(LogCode.connCode, "a", "b");
		LogUtil.sendByUdp("a", "b");
		LogUtil.sendByUdp(LogCode.connCode, map);
		LogUtil.sendByUdp(map);
		LogUtil.logConnect(log, channel);
		LogUtil.logDisconnect(log, channel);
		System.out.println("traceId " + LogUtil.getTraceId(channel));
		LogUtil.debug(log, channel, LogCode.connCode, "content");
		LogUtil.info(log, channel, LogCode.connCode, "content");
		LogUtil.warn(log, channel, LogCode.connCode, "content");
		LogUtil.error(log, channel, LogCode.connCode, "content");
		LogUtil.debug(log, "content");
		LogUtil.info(log, "content");
		LogUtil.warn(log, "content");
		LogUtil.error(log, "content");
		LogUtil.debug(log, LogCode.disconnCode, "content");
		LogUtil.info(log, LogCode.disconnCode, "content");
		LogUtil.warn(log, LogCode.disconnCode, "content");
		LogUtil.error(log, LogCode.disconnCode, "content");
		
		// The loop ends once 500 ms pass without a datagram.
		collector.setSoTimeout(500);
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
				collector.receive(packet);
				// Decodes only the received length; a datagram over 4096 bytes arrives truncated.
				System.out.println("udp " + new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
			}
		} catch (SocketTimeoutException e) {
			collector.close();
		}
	}
}
