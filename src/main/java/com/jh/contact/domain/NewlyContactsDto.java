/*
 * Plain holder for one recent session, shaped after the newly_contacts table of ContactDatabase.
 * It names the owner, the other side or the square, and the scene, and it carries a preview of the
 * last message with its type, picture, date and read state. A session with one other user is
 * identified by othersideuserid and userAppId; a square session carries squareId, squareAppId and
 * squareName. Values are only stored and returned here, with no checks.
 */
package com.jh.contact.domain;

import android.text.SpannableString;

import java.util.Date;

/**
 * One recent session: the last message exchanged with another user, or in a square, in a scene.
 */
public class NewlyContactsDto {
	/**
	 * The signed-in user the session is kept for, matching the loginUserId column.
	 */
	private String loginUserId;
	private String othersideuserid;
	private String userAppId;
	private String sceneType;
	private String name;
	private String headsculpture;
	private String msgContent;
	private transient SpannableString spannableString;
	private String sound;
	private String img;
	private int msgType;
	/**
	 * Date of the last message; newly_contacts keeps dates in an INTEGER column.
	 */
	private Date date;
	private boolean read;
	private boolean top;
	private Date topTime;
	private String squareId;
	private String squareAppId;
	private String squareName;

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getOthersideuserid() {
		return othersideuserid;
	}

	public void setOthersideuserid(String othersideuserid) {
		this.othersideuserid = othersideuserid;
	}

	public String getUserAppId() {
		return userAppId;
	}

	public void setUserAppId(String userAppId) {
		this.userAppId = userAppId;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadsculpture() {
		return headsculpture;
	}

	public void setHeadsculpture(String headsculpture) {
		this.headsculpture = headsculpture;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setSpannableString(SpannableString spannableString) {
		this.spannableString = spannableString;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public Date getTopTime() {
		return topTime;
	}

	public void setTopTime(Date topTime) {
		this.topTime = topTime;
	}

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getSquareAppId() {
		return squareAppId;
	}

	public void setSquareAppId(String squareAppId) {
		this.squareAppId = squareAppId;
	}

	public String getSquareName() {
		return squareName;
	}

	public void setSquareName(String squareName) {
		this.squareName = squareName;
	}
}
