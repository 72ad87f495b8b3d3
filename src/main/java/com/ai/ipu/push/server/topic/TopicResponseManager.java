package com.ai.ipu.push.server.topic;

/**
 * Creates the response class configured for a topic.
 */
public class TopicResponseManager {
	public static ITopicResponse createTopicResponse(String className) throws Exception {
		return (ITopicResponse) Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
