package com.jh.contact.domain;

/**
 * Request for the topics (group chats) of an app that a user belongs to.
 */
public class ReqTopicDTO {
	private String appId;
	private String uId;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}
}
