package com.jh.contact.domain;

/**
 * One cell of the emoji picker: the drawable id and its tag, e.g. "[大笑]". A blank cell has id 0.
 */
public class ChatEmoji {
	private int id;
	/**
	 * The text a message carries in place of the picture, brackets included.
	 */
	private String character;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}
}
