package com.jh.news.usercenter.model;

import java.io.Serializable;

/**
 * A user of the news service: id, name and avatar address.
 */
public class ReturnUserDTO implements Serializable {

	/**
	 * NewsApplication.getUser builds one with only userId set, leaving name and photo null.
	 */
	private String userId;
	private String userName;
	private String photo;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhoto() {
		return photo;
	}
}
