/*
 * Wraps the ReturnUserDTO that NewsApplication keeps for the signed-in user.
 */
package com.jh.news.usercenter.model;

/**
 * The signed-in news user.
 */
public class User {

	private final ReturnUserDTO returnUserDTO;

	public User(ReturnUserDTO returnUserDTO) {
		this.returnUserDTO = returnUserDTO;
	}

	public ReturnUserDTO getReturnUserDTO() {
		return returnUserDTO;
	}
}
