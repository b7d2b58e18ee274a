package com.jh.contact.domain;

/**
 * Request for the users of one scene of an app.
 */
public class GetUserInfosReq {
	/**
	 * Both fields are needed to name one scene, as SceneDTO pairs a sceneType with an appId.
	 */
	private String appId;
	private String sceneType;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}
}
