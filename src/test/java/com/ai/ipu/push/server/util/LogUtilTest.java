/*
 * Checks LogUtil output against exact strings using the shipped config. Class setup binds a UDP
 * collector on udpLogHost and udpLogPort, wraps a loopback client socket in a Netty channel tagged
 * with client id c1, and redirects System.out to a buffer that LogUtilExample prints into;
 * teardown restores it. Tests share that channel and collector, reading datagrams through
 * received() and printed text through printed(), with times masked as T.
 */
package com.ai.ipu.push.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.push.server.config.PushConfig;
import com.ai.ipu.push.server.util.PushConstant.LogCode;

import io.netty.channel.Channel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each LogUtil job with the shipped config: a UDP socket stands for the collector, and
 * LogUtilExample, the logger and the topic response, prints what it gets to a captured System.out.
 */
public class LogUtilTest {
	private static DatagramSocket collector;
	private static ServerSocketChannel server;
	private static SocketChannel socket;
	private static Channel channel;
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Captured at class load, before open replaces System.out, so close can restore it.
	 */
	private static final PrintStream stdout = System.out;
	private final ILogger log = new LogUtilExample();
	
	@BeforeClass
	public static void open() throws Exception {
		collector = new DatagramSocket(new InetSocketAddress(
				PushConfig.getValue("udpLogHost"), Integer.parseInt(PushConfig.getValue("udpLogPort"))));
		// Makes received() throw instead of hanging when an expected datagram never arrives.
		collector.setSoTimeout(2000);
		server = ServerSocketChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		socket = SocketChannel.open(server.getLocalAddress());
		channel = new NioSocketChannel(socket);
		NettyAttrUtil.setAttribute(channel, NettyAttrUtil.ATTR_CLIENT_ID, "c1");
		// Autoflush and UTF-8 match how printed() decodes, including the non-ASCII event names.
		System.setOut(new PrintStream(out, true, "UTF-8"));
	}
	
	@AfterClass
	public static void close() throws Exception {
		System.setOut(stdout);
		collector.close();
		socket.close();
		server.close();
	}
	
	@Before
	public void clear() {
		// Drops any output a previous test left unread.
		out.reset();
	}
	
	/** The time, which changes, is written as T. */
	private static String timeless(String line) {
		// Any run of four digits, dash, two digits, dash, two digits, a space and three
		// colon-joined pairs becomes T.
		return line.replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "T");
	}
	
	private static String received() throws Exception {
		DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
		collector.receive(packet);
		return timeless(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
	}
	
	private static String printed() throws Exception {
		String text = out.toString("UTF-8");
		out.reset();
		// Normalizes println's platform separator, such as \r\n on Windows, to \n.
		return timeless(text.replace(System.lineSeparator(), "\n"));
	}
	
	private static String common() {
		// Expected prefix for channel lines with connCode: code 1, time, client id, trace id,
		// local IP and client port, each followed by ##.
		return "1##T##c1##" + LogUtil.getTraceId(channel) + "##127.0.0.1##" + socket.socket().getLocalPort() + "##";
	}
	
	@Test
	public void sendByUdpJoinsFieldsWithCodeInFrontWhenGiven() throws Exception {
		LogUtil.sendByUdp(LogCode.connCode, "a", "b");
		assertEquals("1##a##b", received());
		LogUtil.sendByUdp("a", "b");
		assertEquals("a##b", received());
	}
	
	@Test
	public void sendByUdpKeepsMapOrder() throws Exception {
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put("k2", "v2");
		map.put("k1", 1);
		LogUtil.sendByUdp(LogCode.connCode, map);
		// The map form labels the code as logCode1 and writes entries as key:value in insertion
		// order.
		assertEquals("logCode1##k2:v2##k1:1", received());
		LogUtil.sendByUdp(map);
		assertEquals("k2:v2##k1:1", received());
	}
	
	private void assertEvent(int code, String event) throws Exception {
		// Local port is the client socket's own port; remote port is the server's listening port,
		// the client's peer.
		String line = "logCode" + code + "##event" + event + "##clientIdc1##timeT##localHost127.0.0.1##localPort"
				+ socket.socket().getLocalPort() + "##remoteHost127.0.0.1##remotePort" + server.socket().getLocalPort();
		assertEquals(line, received());
		// The same line is expected at the logger's debug method too.
		assertEquals("debug " + line + "\n", printed());
	}
	
	@Test
	public void logConnectSendsAndLogsTheChannel() throws Exception {
		LogUtil.logConnect(log, channel);
		assertEvent(1, "建立连接");
	}
	
	@Test
	public void logDisconnectSendsAndLogsTheChannel() throws Exception {
		LogUtil.logDisconnect(log, channel);
		assertEvent(2, "断开连接");
	}
	
	@Test
	public void traceIdIsTheChannelHashAndStaysOnceStored() throws Exception {
		String traceId = LogUtil.getTraceId(channel);
		assertEquals(String.valueOf(channel.toString().hashCode()), traceId);
		SocketChannel otherSocket = SocketChannel.open(server.getLocalAddress());
		Channel other = new NioSocketChannel(otherSocket);
		String otherId = LogUtil.getTraceId(other);
		assertNotEquals(traceId, otherId);
		otherSocket.close();
		// Once the socket is closed, toString() gives a different hash, yet the next call still
		// returns otherId, so the first id must be stored.
		assertNotEquals(otherId, String.valueOf(other.toString().hashCode()));
		assertEquals(otherId, LogUtil.getTraceId(other));
	}
	
	@Test
	public void debugWithChannelGoesToTheConfiguredTopicResponse() throws Exception {
		LogUtil.debug(log, channel, LogCode.connCode, "x");
		// A debug call with a channel goes to doLog of the class named in topic-action.properties,
		// with topic logCode and client id c1, not to the logger.
		assertEquals("doLog logCode c1 " + common() + "x\n", printed());
	}
	
	@Test
	public void infoWarnErrorWithChannel() throws Exception {
		LogUtil.info(log, channel, LogCode.connCode, "x");
		LogUtil.warn(log, channel, LogCode.connCode, "x");
		LogUtil.error(log, channel, LogCode.connCode, "x");
		assertEquals("info " + common() + "x\nwarn " + common() + "x\nerror " + common() + "x\n", printed());
	}
	
	@Test
	public void plainLines() throws Exception {
		LogUtil.debug(log, "x");
		LogUtil.info(log, "x");
		LogUtil.warn(log, "x");
		LogUtil.error(log, "x");
		assertEquals("debug x\ninfo x\nwarn x\nerror x\n", printed());
	}
	
	@Test
	public void codeLines() throws Exception {
		LogUtil.debug(log, LogCode.disconnCode, "x");
		LogUtil.info(log, LogCode.disconnCode, "x");
		LogUtil.warn(log, LogCode.disconnCode, "x");
		LogUtil.error(log, LogCode.disconnCode, "x");
		// A code without a channel prefixes the bare code number and ##.
		assertEquals("debug 2##x\ninfo 2##x\nwarn 2##x\nerror 2##x\n", printed());
	}
}
