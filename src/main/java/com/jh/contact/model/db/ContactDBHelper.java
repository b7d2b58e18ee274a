/*
 * Stores and pages each owner's users of a scene in the contacts table. Its methods are
 * synchronized on the one instance, and every key value passes through ContactDatabase.nz, so a
 * null owner, user or scene is stored and matched as an empty string.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.contact.domain.ContactDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene users kept for a user (table contacts); a user stored again in a scene replaces the old row.
 */
public class ContactDBHelper {
	private static final ContactDBHelper instance = new ContactDBHelper();

	private ContactDBHelper() {
	}

	public static ContactDBHelper getInstance() {
		return instance;
	}

	/**
	 * Runs as one transaction: an exception before setTransactionSuccessful makes endTransaction
	 * roll back every row. Null entries are skipped.
	 */
	public synchronized void insertAll(String owner, List<ContactDTO> contacts) {
		SQLiteDatabase db = ContactDatabase.get();
		db.beginTransaction();
		try {
			for (ContactDTO c : contacts) {
				if (c == null) {
					continue;
				}
				String[] key = { ContactDatabase.nz(owner), ContactDatabase.nz(c.getUserid()),
						ContactDatabase.nz(c.getSceneType()) };
				// The table has no unique key, so replacing a row means deleting it and inserting
				// it again; a stored-again user gets a new rowid and moves to the end of
				// getListInfo's order.
				db.delete("contacts", "owner=? AND userid=? AND sceneType=?", key);
				ContentValues values = new ContentValues();
				values.put("owner", key[0]);
				values.put("userid", key[1]);
				values.put("sceneType", key[2]);
				values.put("name", c.getName());
				values.put("url", c.getUrl());
				values.put("sceneName", c.getSceneName());
				values.put("userAppId", c.getUserAppId());
				values.put("displayName", c.getDisplayName());
				values.put("position", c.getPosition());
				values.put("sex", c.getSex());
				values.put("distance", c.getDistance());
				db.insert("contacts", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The owner's stored users of the scene, in the order stored, from offset, at most limit. */
	public synchronized List<ContactDTO> getListInfo(String owner, String sceneType, int offset, int limit) {
		List<ContactDTO> list = new ArrayList<ContactDTO>();
		Cursor c = ContactDatabase.get().query("contacts",
				new String[] { "userid", "name", "url", "sceneType", "sceneName", "userAppId", "displayName",
						"position", "sex", "distance" },
				"owner=? AND sceneType=?", new String[] { ContactDatabase.nz(owner), ContactDatabase.nz(sceneType) },
				null, null, "rowid", offset + "," + limit);
		try {
			while (c.moveToNext()) {
				ContactDTO dto = new ContactDTO();
				dto.setUserid(c.getString(0));
				dto.setName(c.getString(1));
				dto.setUrl(c.getString(2));
				dto.setSceneType(c.getString(3));
				dto.setSceneName(c.getString(4));
				dto.setUserAppId(c.getString(5));
				dto.setDisplayName(c.getString(6));
				dto.setPosition(c.getString(7));
				dto.setSex(c.getString(8));
				dto.setDistance(c.getInt(9));
				list.add(dto);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized void clearDB(String owner, String sceneType) {
		ContactDatabase.get().delete("contacts", "owner=? AND sceneType=?",
				new String[] { ContactDatabase.nz(owner), ContactDatabase.nz(sceneType) });
	}
}
