package com.jh.contact.domain;

import java.io.Serializable;

/**
 * A person the user can chat with: a scene user, a nearby user or a user looked up by id. Parsed
 * from the services by field name.
 */
public class ContactDTO implements Serializable {
	/**
	 * Together with sceneType and the owner, this keys one row of the contacts table.
	 */
	private String userid;
	private String name;
	private String displayName;
	private String position;
	private String url;
	private String sceneType;
	private String sceneName;
	private String userAppId;
	private String userAccount;
	private String sex;
	private int distance;
	/**
	 * The contacts table has no column for this, so users read back from it have no sort letters.
	 */
	private String sortLetters;
	/** False for an account that is not a normal user; it is then shown as "手机网友". */
	private boolean normal = true;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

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

	public String getUserAppId() {
		return userAppId;
	}

	public void setUserAppId(String userAppId) {
		this.userAppId = userAppId;
	}

	/**
	 * There is no setter, and the contacts table does not keep this value.
	 */
	public String getUserAccount() {
		return userAccount;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isNormal() {
		return normal;
	}
}
