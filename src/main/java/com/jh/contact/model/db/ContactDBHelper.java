package com.jh.contact.model.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.jh.contact.domain.ContactDTO;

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
				db.insert("contacts", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
