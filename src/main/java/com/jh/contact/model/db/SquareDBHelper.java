/*
 * Keeps each user's squares in the squares table. They are read back per user in stored order and
 * written one square at a time, each replacing its old row. delAll removes all of one user's rows.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jh.contact.domain.SquareDTO;

import java.util.ArrayList;
import java.util.List;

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

	public List<SquareDTO> getAllSquare(String userId) {
		Cursor c = ContactDatabase.get().query("squares", null, "userId=?",
				new String[] { ContactDatabase.nz(userId) }, null, null, "rowid");
		List<SquareDTO> squares = new ArrayList<SquareDTO>();
		try {
			while (c.moveToNext()) {
				SquareDTO square = new SquareDTO();
				square.setUserId(ContactDetailHelper.str(c, "userId"));
				square.setSquareId(ContactDetailHelper.str(c, "squareId"));
				square.setSquareAppId(ContactDetailHelper.str(c, "squareAppId"));
				square.setSquareName(ContactDetailHelper.str(c, "squareName"));
				squares.add(square);
			}
		} finally {
			c.close();
		}
		return squares;
	}

	/** Stores each square for its user; one stored again replaces the old row. */
	public void addAllSquare(List<SquareDTO> squares) {
		for (SquareDTO square : squares) {
			// Deleting before inserting leaves one row per user and square, and a square stored
			// again moves to the end of the rowid order. Each delete and insert runs on its own,
			// with no transaction around the loop.
			ContactDatabase.get().delete("squares", "userId=? AND squareId=?", new String[] {
					ContactDatabase.nz(square.getUserId()), ContactDatabase.nz(square.getSquareId()) });
			ContentValues v = new ContentValues();
			v.put("userId", ContactDatabase.nz(square.getUserId()));
			v.put("squareId", square.getSquareId());
			v.put("squareAppId", square.getSquareAppId());
			v.put("squareName", square.getSquareName());
			ContactDatabase.get().insert("squares", null, v);
		}
	}

	public void delAll(String userId) {
		ContactDatabase.get().delete("squares", "userId=?", new String[] { ContactDatabase.nz(userId) });
	}
}
