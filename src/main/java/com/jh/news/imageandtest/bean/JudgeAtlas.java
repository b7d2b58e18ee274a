package com.jh.news.imageandtest.bean;

/**
 * The news service's answer to "is this news an atlas?": Message 2 means an atlas.
 */
public class JudgeAtlas {

	/**
	 * Named as the keys in the service's answer, capitals included.
	 */
	private boolean IsSuccess;
	private int Message;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public int getMessage() {
		return Message;
	}
}
