package com.jh.common.org;

/**
 * Who owns an app: an organisation (ownerType 0, ownerId is its id) or a person.
 */
public class AppIdOwnerIdTypeDTO {
	private String ownerId;
	private int ownerType;

	public String getOwnerId() {
		return ownerId;
	}

	/**
	 * 0 when the response leaves it out, which reads as an organisation.
	 */
	public int getOwnerType() {
		return ownerType;
	}
}
