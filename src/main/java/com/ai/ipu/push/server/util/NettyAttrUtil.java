package com.ai.ipu.push.server.util;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

/**
 * Reads and writes the attributes stored on a channel.
 */
public class NettyAttrUtil {
	/**
	 * Set by the login step with setAttribute.
	 */
	public static final AttributeKey<String> ATTR_CLIENT_ID = AttributeKey.valueOf("CLIENT_ID");
	
	public static <T> T getAttribute(Channel channel, AttributeKey<T> key) {
		return channel.attr(key).get();
	}
	
	public static <T> void setAttribute(Channel channel, AttributeKey<T> key, T value) {
		channel.attr(key).set(value);
	}
	
	public static String takeClientId(Channel channel) {
		return getAttribute(channel, ATTR_CLIENT_ID);
	}
}
