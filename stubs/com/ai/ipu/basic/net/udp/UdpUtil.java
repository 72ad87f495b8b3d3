// Stand-in for the outside library's UdpUtil: sends each content as one UTF-8 datagram.
package com.ai.ipu.basic.net.udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class UdpUtil {
	public static void send(String host, int port, String content) throws Exception {
		byte[] data = content.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
		}
	}
}
