/*
 * Plain holder for one chat message, as ChatMsgAdapter shows it and contact_detail stores it. type
 * sets the row's shape (2 voice, 3 picture, 50 welcome line, other values text), ourSelf tells
 * which side sent it, and a non-empty squareId ties the message to a square instead of a 1:1 chat.
 * Identity rests on msgid alone, so a copy read back from the database counts as the same message.
 */
package com.jh.contact.domain;

import android.text.SpannableString;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat message. Two entities are the same message when their message ids are equal.
 */
public class ChatMsgEntity implements Cloneable, Serializable {
	private String msgid;
	private String userid;
	private ContactDTO contactDTO;
	private String message;
	/**
	 * Transient, so the emoji-rendered text is not serialized; ChatMsgAdapter.getView rebuilds it
	 * when it is null.
	 */
	private transient SpannableString spannableString;
	private String img;
	/**
	 * Path of the downloaded file; when it is set, the adapter uses it in place of the remote
	 * address.
	 */
	private String localPath;
	private String url;
	/**
	 * The sort key of ChatMsgAdapter; contact_detail stores it as epoch milliseconds.
	 */
	private Date date;
	private int type;
	private boolean ourSelf;
	private int comMeg;
	private boolean read;
	private int soundTime;
	private String sceneType;
	private String squareAppId;
	private String squareId;
	private String squareName;
	/**
	 * Whether the row shows its time header; contact_detail has no column for it, so rows read
	 * back have it false.
	 */
	private boolean showTime;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public ContactDTO getContactDTO() {
		return contactDTO;
	}

	public void setContactDTO(ContactDTO contactDTO) {
		this.contactDTO = contactDTO;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public SpannableString getSpannableString() {
		return spannableString;
	}

	public void setSpannableString(SpannableString spannableString) {
		this.spannableString = spannableString;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isOurSelf() {
		return ourSelf;
	}

	public void setOurSelf(boolean ourSelf) {
		this.ourSelf = ourSelf;
	}

	public int getComMeg() {
		return comMeg;
	}

	public void setComMeg(int comMeg) {
		this.comMeg = comMeg;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getSoundTime() {
		return soundTime;
	}

	public void setSoundTime(int soundTime) {
		this.soundTime = soundTime;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getSquareAppId() {
		return squareAppId;
	}

	public void setSquareAppId(String squareAppId) {
		this.squareAppId = squareAppId;
	}

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getSquareName() {
		return squareName;
	}

	public void setSquareName(String squareName) {
		this.squareName = squareName;
	}

	public boolean isShowTime() {
		return showTime;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An entity without a msgid equals only itself (the check above), never another entity.
		if (!(o instanceof ChatMsgEntity) || msgid == null) {
			return false;
		}
		return msgid.equals(((ChatMsgEntity) o).msgid);
	}

	@Override
	public int hashCode() {
		// Falls back to identity when msgid is null, in step with equals.
		return msgid == null ? System.identityHashCode(this) : msgid.hashCode();
	}
}
