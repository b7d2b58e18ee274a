package com.jh.contact.domain;

/**
 * Request for a page of a square's history: pageCount messages before msgId ("" = the newest page).
 */
public class ReqHistoryChatDTO {
	/**
	 * Pass the id of the oldest message shown to page further back.
	 */
	private String msgId;
	private int pageCount;
	private String squareId;

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}
}
