/*
 * Formats push-server log records and sends them either as UDP datagrams or to a caller-supplied
 * ILogger. The static initializer reads the UDP host and port once and sets isLog. Every UDP
 * method checks isLog first, so nothing is sent unless both values are present. The channel-aware
 * level methods put a header built by jointCommon in front of the content, and that header
 * includes a per-channel trace id cached on the channel by getTraceId. Fields in every record are
 * joined with the "##" separator.
 */
package com.ai.ipu.push.server.util;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.net.udp.UdpUtil;
import com.ai.ipu.common.date.TimeUtil;
import com.ai.ipu.push.server.config.PushConfig;
import com.ai.ipu.push.server.config.TopicActionConfig;
import com.ai.ipu.push.server.topic.ITopicResponse;
import com.ai.ipu.push.server.topic.TopicResponseManager;
import com.ai.ipu.push.server.util.PushConstant.LogCode;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogUtil {
	/**
     * UDP日志分隔符
     */
	public static final String separator = "##";

	public static final String LOG_CODE_KEY = "logCode";
	
	/**
	 * Channel attribute that getTraceId uses to store and reuse a channel's trace id.
	 */
	private static final AttributeKey<String> ATTR_TRACE_ID = AttributeKey.valueOf("TRACE_ID");
	
	/*
	 * UDP写日志
	 */
	public static String udpHost = null;
	public static int udpPort = 0;
	public static boolean isLog = false;
	
	static {
		try {
			udpHost = PushConfig.getValue("udpLogHost");
			// If the port value is missing or not numeric, parseInt throws, the catch only prints
			// the error, and udpPort stays 0.
			udpPort = Integer.parseInt(PushConfig.getValue("udpLogPort"));
		} catch (Exception e) {
			LogUtil.error(e);
		}
		// UDP output turns on only when a host was read and the port is positive; a host with port
		// 0 leaves it off.
		isLog = udpHost != null && udpPort > 0;
	}
    
    /**
     * Prepends the code, then joins the contents and drops the trailing separator; for example,
     * code 3 with "a" and "b" gives "3##a##b".
     */
    public static void sendByUdp(LogCode logCode, String... contents){
    	if(!isLog){
    		return;
    	}
    	
    	StringBuilder udpLog = new StringBuilder();
    	if (logCode != null) {
    		udpLog.append(logCode.getCode()).append(separator);
		}
		for(String content : contents){
			udpLog.append(content).append(separator);
		}
		// 去掉末尾多余的分隔符
		udpLog.setLength(udpLog.length() - separator.length());
		
		try {
			// A failed send is printed and swallowed, so callers never see the exception.
			UdpUtil.send(udpHost, udpPort, udpLog.toString());
		} catch (Exception e) {
			LogUtil.error(e);
		}
    }
    
    public static void sendByUdp(String... contents){
    	sendByUdp(null, contents);
    }
    
    /**
     * Writes entries as key:value in the map's insertion order, but the code is glued to "logCode"
     * without a colon; for example, code 5 with {user=7} gives "logCode5##user:7".
     */
    public static void sendByUdp(LogCode logCode, LinkedHashMap<String, Object> contentMap){
    	if(!isLog){
    		return;
    	}
    	
    	StringBuilder udpLog = new StringBuilder();
		if(logCode != null){
			udpLog.append(LOG_CODE_KEY).append(logCode.getCode()).append(separator);
		}
		for(Map.Entry<String, Object> entry : contentMap.entrySet()){
			udpLog.append(entry.getKey()).append(":").append(entry.getValue()).append(separator);
		}
		// 去掉末尾多余的分隔符
		udpLog.setLength(udpLog.length() - separator.length());
    	
    	try {
			UdpUtil.send(udpHost, udpPort, udpLog.toString());
		} catch (Exception e) {
			LogUtil.error(e);
		}
    }
    
    public static void sendByUdp(LinkedHashMap<String, Object> contentMap){
    	sendByUdp(null, contentMap);
    }
    
    /**
     * Keys are glued to their values without a colon, and the last field gets no separator, so no
     * trimming is needed. The same text is also passed to debug(log, String), which writes it only
     * when PushConfig.getEnableLog is true.
     */
    public static void logConnect(ILogger log, Channel channel) {
		if(!isLog){
    		return;
    	}
		
		try {
			StringBuilder udpLog = new StringBuilder();
			udpLog.append(LOG_CODE_KEY).append(PushConstant.LogCode.connCode.getCode()).append(separator);
			udpLog.append("event").append("建立连接").append(separator);
			udpLog.append("clientId").append(NettyAttrUtil.takeClientId(channel)).append(separator);
			udpLog.append("time").append(TimeUtil.getSysTime()).append(separator);
			udpLog.append("localHost").append(IpUtil.getLocalHost(channel)).append(separator);
			udpLog.append("localPort").append(IpUtil.getLocalPort(channel)).append(separator);
			udpLog.append("remoteHost").append(IpUtil.getRemoteHost(channel)).append(separator);
			udpLog.append("remotePort").append(IpUtil.getRemotePort(channel));
			
			UdpUtil.send(udpHost, udpPort, udpLog.toString());
			
			// 详细日志
			LogUtil.debug(log, udpLog.toString());
		} catch (Exception e) {
			LogUtil.error(e);
		}
    }
    
    /**
     * Builds the same record as logConnect, using the disconnect code and event text.
     */
    public static void logDisconnect(ILogger log, Channel channel) {
    	if(!isLog){
    		return;
    	}
		
		try {
			StringBuilder udpLog = new StringBuilder();
			udpLog.append(LOG_CODE_KEY).append(PushConstant.LogCode.disconnCode.getCode()).append(separator);
			udpLog.append("event").append("断开连接").append(separator);
			udpLog.append("clientId").append(NettyAttrUtil.takeClientId(channel)).append(separator);
			udpLog.append("time").append(TimeUtil.getSysTime()).append(separator);
			udpLog.append("localHost").append(IpUtil.getLocalHost(channel)).append(separator);
			udpLog.append("localPort").append(IpUtil.getLocalPort(channel)).append(separator);
			udpLog.append("remoteHost").append(IpUtil.getRemoteHost(channel)).append(separator);
			udpLog.append("remotePort").append(IpUtil.getRemotePort(channel));
			
			UdpUtil.send(udpHost, udpPort, udpLog.toString());
			
			// 详细日志
			LogUtil.debug(log, udpLog.toString());
		} catch (Exception e) {
			LogUtil.error(e);
		}
    }
	
	/**
	 * Prints the stack trace itself rather than going through an ILogger, so this class's own
	 * failures need no logger.
	 */
	private static void error(Throwable tr){
		tr.printStackTrace();
	}
    
    /**
     * Builds the id from the hash of the channel's toString on first use and stores it on the
     * channel; later calls return the stored value without recomputing it.
     */
    public static String getTraceId(Channel channel) {
    	String traceId = NettyAttrUtil.getAttribute(channel, ATTR_TRACE_ID);
		if(traceId == null){
			traceId = String.valueOf(channel.toString().hashCode());
			NettyAttrUtil.setAttribute(channel, ATTR_TRACE_ID, traceId);
		}
		return traceId;
	}

	/**
	 * Builds code##time##clientId##traceId##host##port## with a trailing separator, so callers can
	 * append content directly. If reading the system time throws, the time field is left empty.
	 */
	private static String jointCommon(Channel channel, LogCode logCode){
		int code = logCode.getCode();
		String time = "";
		try {
			time = TimeUtil.getSysTime();
		} catch (Exception e) {
			LogUtil.error(e);
		}
		String clientId = NettyAttrUtil.takeClientId(channel);
		String traceId = getTraceId(channel);
		String host = IpUtil.getLocalHost(channel);
		int port = IpUtil.getLocalPort(channel);
		
		StringBuilder buff = new StringBuilder();
		buff.append(code).append(separator);
		buff.append(time).append(separator);
		buff.append(clientId).append(separator);
		buff.append(traceId).append(separator);
		buff.append(host).append(separator);
		buff.append(port).append(separator);
		
		return buff.toString();
	}
	
	/**
	 * Looks up a handler class configured under "logCode". If an instance is created, the record
	 * goes to its doLog and the ILogger is skipped. An empty setting, a null instance or any
	 * exception falls back to log.debug. Unlike debug(log, String), this path does not check
	 * getEnableLog.
	 */
	public static void debug(ILogger log, Channel channel, PushConstant.LogCode logCode, String content) {
		try {
			String className = TopicActionConfig.getClass(LOG_CODE_KEY);
			if (className != null && !"".equals(className)) {
				ITopicResponse topicResponse = TopicResponseManager
						.createTopicResponse(className);
				if (topicResponse != null) {
					topicResponse.doLog(LOG_CODE_KEY, NettyAttrUtil.takeClientId(channel), jointCommon(channel, logCode) + content);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		log.debug(jointCommon(channel, logCode) + content);
	}
	
	public static void info(ILogger log, Channel channel, PushConstant.LogCode logCode, String content) {
		log.info(jointCommon(channel, logCode) + content);
	}
	
	public static void warn(ILogger log, Channel channel, PushConstant.LogCode logCode, String content) {
		log.warn(jointCommon(channel, logCode) + content);
	}
	
	public static void error(ILogger log, Channel channel, PushConstant.LogCode logCode, String content) {
		log.error(jointCommon(channel, logCode) + content);
	}
	
	/**
	 * Only the debug and info overloads without a code check getEnableLog; warn and error always
	 * write.
	 */
	public static void debug(ILogger log, String content) {
		if(PushConfig.getEnableLog()) {
			log.debug(content);
		}
	}
	
	public static void info(ILogger log, String content) {
		if(PushConfig.getEnableLog()) {
			log.info(content);
		}
	}
	
	public static void warn(ILogger log, String content) {
		log.warn(content);
	}
	
	public static void error(ILogger log, String content) {
		log.error(content);
	}
	
	/**
	 * Prefixes just the code and separator, with no channel header; for example, code 3 with "x"
	 * gives "3##x".
	 */
	public static void debug(ILogger log, LogCode logCode, String content) {
		log.debug(logCode.getCode() + separator + content);
	}
	
	public static void info(ILogger log, LogCode logCode, String content) {
		log.info(logCode.getCode() + separator + content);
	}
	
	public static void warn(ILogger log, LogCode logCode, String content) {
		log.warn(logCode.getCode() + separator + content);
	}
	
	public static void error(ILogger log, LogCode logCode, String content) {
		log.error(logCode.getCode() + separator + content);
	}
	
}
