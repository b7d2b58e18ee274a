/*
 * Stores the app's scenes in a table that is replaced as a whole, and keeps a per-scene read flag
 * in scene_read, apart from that table. NewlyContactsHelper.queryCS matches sessions against the
 * scenes table, and AdvertiseSetting reads the read flags through isRead.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.contact.domain.SceneDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's scenes and the read state of each scene's messages.
 */
public class SceneDBHelper {
	private static final SceneDBHelper instance = new SceneDBHelper();

	private SceneDBHelper() {
	}

	public static SceneDBHelper getInstance() {
		return instance;
	}

	/**
	 * Deletes and reinserts inside one transaction: if an insert throws, setTransactionSuccessful
	 * is skipped and endTransaction rolls back, leaving the old scenes in place. A null list just
	 * empties the table.
	 */
	public synchronized void insertAllAndClearDB(List<SceneDTO> scenes) {
		SQLiteDatabase db = ContactDatabase.get();
		db.beginTransaction();
		try {
			db.delete("scenes", null, null);
			if (scenes != null) {
				for (SceneDTO scene : scenes) {
					ContentValues values = new ContentValues();
					values.put("sceneType", scene.getSceneType());
					values.put("sceneName", scene.getSceneName());
					values.put("appId", scene.getAppId());
					db.insert("scenes", null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The stored scenes, in the order they came. */
	public List<SceneDTO> getAllScenes() {
		// Ordering by rowid keeps the order of the last insertAllAndClearDB.
		Cursor c = ContactDatabase.get().query("scenes", null, null, null, null, null, "rowid");
		List<SceneDTO> scenes = new ArrayList<SceneDTO>();
		try {
			while (c.moveToNext()) {
				SceneDTO scene = new SceneDTO();
				scene.setSceneType(ContactDetailHelper.str(c, "sceneType"));
				scene.setSceneName(ContactDetailHelper.str(c, "sceneName"));
				scene.setAppId(ContactDetailHelper.str(c, "appId"));
				scenes.add(scene);
			}
		} finally {
			c.close();
		}
		return scenes;
	}

	public void updateRead(String sceneType, boolean read) {
		ContentValues values = new ContentValues();
		values.put("sceneType", ContactDatabase.nz(sceneType));
		values.put("read", read ? 1 : 0);
		// CONFLICT_REPLACE makes a row that clashes with an existing unique key replace that row
		// instead of failing.
		ContactDatabase.get().insertWithOnConflict("scene_read", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Whether every message of the scene has been read (true while none came). */
	public boolean isRead(String sceneType) {
		Cursor c = ContactDatabase.get().query("scene_read", new String[] { "read" }, "sceneType=?",
				new String[] { ContactDatabase.nz(sceneType) }, null, null, null);
		try {
			return !c.moveToFirst() || c.getInt(0) == 1;
		} finally {
			c.close();
		}
	}
}
