package com.jh.contact.domain;

import java.io.Serializable;

/**
 * A service scene of an app (e.g. customer service), by its type id and name.
 */
public class SceneDTO implements Serializable {
	/**
	 * The scenes table stores these three fields. scene_read keys its rows by sceneType alone,
	 * without appId.
	 */
	private String sceneType;
	private String sceneName;
	private String appId;

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
