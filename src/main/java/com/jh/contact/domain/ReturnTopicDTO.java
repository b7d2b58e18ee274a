package com.jh.contact.domain;

/**
 * A topic (group chat) of the user: kept as a square session.
 */
public class ReturnTopicDTO {
	/**
	 * There are no setters and only parsing fills these, so any of them may be null.
	 */
	private String topicId;
	private String topicName;
	private String appId;
	private String welDes;

	public String getTopicId() {
		return topicId;
	}

	public String getTopicName() {
		return topicName;
	}

	public String getAppId() {
		return appId;
	}

	public String getWelDes() {
		return welDes;
	}
}
