package com.ai.ipu.push.server.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads push.properties from the classpath.
 */
public class PushConfig {
	private static final Properties config = load("push.properties");
	
	/**
	 * Loads a properties file from the classpath; empty when the file is absent or unreadable.
	 */
	static Properties load(String fileName) {
		Properties props = new Properties();
		try (InputStream in = PushConfig.class.getClassLoader().getResourceAsStream(fileName)) {
			if (in != null) {
				props.load(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return props;
	}
	
	public static String getValue(String key) {
		return config.getProperty(key);
	}
	
	public static boolean getEnableLog() {
		return Boolean.parseBoolean(getValue("enableLog"));
	}
}
