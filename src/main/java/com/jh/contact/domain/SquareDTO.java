/*
 * Plain holder for one kept square, with the same four fields as the squares table of
 * ContactDatabase: the user, the square's id, its app and its name.
 */
package com.jh.contact.domain;

/**
 * A square (group chat) the user keeps.
 */
public class SquareDTO {
	private String userId;
	private String squareAppId;
	private String squareId;
	private String squareName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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
}
