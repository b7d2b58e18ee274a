/*
 * Opens contact.db at schema version 1 through one SQLiteOpenHelper, which creates all six tables
 * when the file is first made. Helpers call get() for each operation instead of keeping a handle,
 * so one writable database is shared by all of them.
 */
package com.jh.contact.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;

/**
 * The chat component's one database: chat messages, recent sessions, scene users, scenes and
 * squares. Each helper in this package works on its own tables.
 */
public class ContactDatabase extends SQLiteOpenHelper {
	private static ContactDatabase instance;
	private final Context context;

	private ContactDatabase(Context context) {
		super(context, "contact.db", null, 1);
		this.context = context;
	}

	/** The open database of the application AppSystem holds. */
	public static synchronized SQLiteDatabase get() {
		Context context = AppSystem.getInstance().getContext();
		// A new helper is made whenever AppSystem hands out a different context, so the database
		// is then opened again against that context.
		if (instance == null || instance.context != context) {
			instance = new ContactDatabase(context);
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE contact_detail (msgid TEXT, loginUserId TEXT, otherUserId TEXT, otherName TEXT,"
				+ " otherUrl TEXT, userAppId TEXT, sceneType TEXT, message TEXT, img TEXT, localPath TEXT, url TEXT,"
				+ " type INTEGER, ourSelf INTEGER, comMeg INTEGER, read INTEGER, soundTime INTEGER, date INTEGER,"
				+ " squareId TEXT, squareAppId TEXT, squareName TEXT, anonymous INTEGER,"
				+ " UNIQUE (loginUserId, msgid) ON CONFLICT REPLACE)");
		db.execSQL("CREATE TABLE newly_contacts (loginUserId TEXT, othersideuserid TEXT, userAppId TEXT,"
				+ " sceneType TEXT, name TEXT, headsculpture TEXT, msgContent TEXT, img TEXT, msgType INTEGER,"
				+ " date INTEGER, read INTEGER, squareId TEXT, squareAppId TEXT, squareName TEXT, welDes TEXT,"
				+ " replyType INTEGER, anonymous INTEGER)");
		db.execSQL("CREATE TABLE contacts (owner TEXT, userid TEXT, name TEXT, url TEXT, sceneType TEXT,"
				+ " sceneName TEXT, userAppId TEXT, displayName TEXT, position TEXT, sex TEXT, distance INTEGER)");
		db.execSQL("CREATE TABLE scenes (sceneType TEXT, sceneName TEXT, appId TEXT)");
		// One read flag per scene type; the primary key allows only one row for each scene.
		db.execSQL("CREATE TABLE scene_read (sceneType TEXT PRIMARY KEY, read INTEGER)");
		db.execSQL("CREATE TABLE squares (userId TEXT, squareId TEXT, squareAppId TEXT, squareName TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stored text is never null, so rows match by plain equality. */
	static String nz(String s) {
		// nz(null) gives "", which matters because SQL "col=?" never matches a NULL column.
		return s == null ? "" : s;
	}
}
