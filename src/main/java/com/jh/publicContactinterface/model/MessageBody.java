/*
 * Holds one chat message's fields, which are filled by name from JSON and read back through
 * getters. Most fields also have a setter, so code can build a message as well as read one.
 */
package com.jh.publicContactinterface.model;

/**
 * One chat message as the push socket and the history service carry it (JSON by field name).
 */
public class MessageBody {
	private String msgId;
	private int type;
	private String message;
	private long date;
	private String sceneType;
	private String fromid;
	private String userAppid;
	/**
	 * userName, iconPath, url and fromeWhere have getters but no setters here, so only the JSON
	 * reader fills them.
	 */
	private String userName;
	private String iconPath;
	private String url;
	private String imageUrl;
	private int soundtime;
	private String squareId;
	private String squareAppid;
	private String squareName;
	private String fromeWhere;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getUserAppid() {
		return userAppid;
	}

	public void setUserAppid(String userAppid) {
		this.userAppid = userAppid;
	}

	public String getUserName() {
		return userName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getSoundtime() {
		return soundtime;
	}

	public void setSoundtime(int soundtime) {
		this.soundtime = soundtime;
	}

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getSquareAppid() {
		return squareAppid;
	}

	public void setSquareAppid(String squareAppid) {
		this.squareAppid = squareAppid;
	}

	public String getSquareName() {
		return squareName;
	}

	public void setSquareName(String squareName) {
		this.squareName = squareName;
	}

	public String getFromeWhere() {
		return fromeWhere;
	}
}
