package com.jh.contact.domain;

/**
 * Request for the people near a position: the app, longitude (lx), latitude (ly) and the asking user.
 */
public class GetNearUUserDTO {
	private String appId;
	/**
	 * Longitude goes in lx and latitude in ly; swapping them asks about another place.
	 */
	private double lx;
	private double ly;
	private String uId;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setLx(double lx) {
		this.lx = lx;
	}

	public void setLy(double ly) {
		this.ly = ly;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}
}
