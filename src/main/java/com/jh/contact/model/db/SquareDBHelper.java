package com.jh.contact.model.db;

/**
 * The user's squares (table squares of the chat database).
 */
public class SquareDBHelper {
	private static final SquareDBHelper instance = new SquareDBHelper();

	private SquareDBHelper() {
	}

	public static SquareDBHelper getInstance() {
		return instance;
	}
}
