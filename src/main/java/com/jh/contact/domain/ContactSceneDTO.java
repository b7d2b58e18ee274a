package com.jh.contact.domain;

/**
 * One user of an app's scene as the scene services answer it.
 */
public class ContactSceneDTO {
	/**
	 * There is no setter and only parsing fills this, so it may be null.
	 */
	private ContactDTO contactDTO;

	public ContactDTO getContactDTO() {
		return contactDTO;
	}
}
