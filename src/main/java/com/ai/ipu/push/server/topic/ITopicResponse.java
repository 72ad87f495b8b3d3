package com.ai.ipu.push.server.topic;

/**
 * Takes the lines logged for a topic.
 */
public interface ITopicResponse {
	void doLog(String topic, String clientId, String content);
}
