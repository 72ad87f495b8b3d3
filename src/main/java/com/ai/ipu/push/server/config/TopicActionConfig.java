package com.ai.ipu.push.server.config;

import java.util.Properties;

/**
 * Reads topic-action.properties from the classpath: the response class named for each topic.
 */
public class TopicActionConfig {
	private static final Properties config = PushConfig.load("topic-action.properties");
	
	public static String getClass(String topic) {
		return config.getProperty(topic);
	}
}
