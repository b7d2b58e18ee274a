package com.jh.contact.domain;

/**
 * Request for the topics (group chats) of an app that a user belongs to.
 */
public class ReqTopicDTO {
	/**
	 * appId is the app; uId is the user whose topics are asked for.
	 */
	private String appId;
	private String uId;
}
