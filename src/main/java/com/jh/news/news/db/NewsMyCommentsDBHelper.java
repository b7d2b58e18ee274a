/*
 * Keeps, for each user, the comments last shown on the My comments screen in one SQLite table.
 * Each row holds a comment as JSON and a flag: parent 0 for one of the user's comments, parent 1
 * for a comment they answer. saveComments replaces a user's rows in one transaction. getComments
 * and getParentComments read them back in saved order, and deleteComment removes a row kept as one
 * of the user's own comments.
 */
package com.jh.news.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's comments kept on the device (each with its replies), and the comments they
 * answer (parent 1), as last loaded.
 */
public class NewsMyCommentsDBHelper extends SQLiteOpenHelper {

	private static NewsMyCommentsDBHelper instance;
	private final Context context;

	private NewsMyCommentsDBHelper(Context context) {
		super(context, "news_my_comments.db", null, 1);
		this.context = context;
	}

	public static synchronized NewsMyCommentsDBHelper getInstance() {
		Context context = AppSystem.getInstance().getContext();
		// The helper is rebuilt when AppSystem's context changes; the old one is closed first so
		// its database is not left open.
		if (instance == null || instance.context != context) {
			if (instance != null) {
				instance.close();
			}
			instance = new NewsMyCommentsDBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// parent is part of the key, so the same comment can be kept both as a user's comment and
		// as a parent.
		db.execSQL("CREATE TABLE my_comments (comment_id TEXT, user_id TEXT, parent INTEGER, comment TEXT,"
				+ " PRIMARY KEY (comment_id, user_id, parent))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Replaces the user's kept comments and the comments they answer (parents may be null) with these. */
	public synchronized void saveComments(String userId, List<ReturnCommentDTO> comments,
			List<ReturnCommentDTO> parents) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// This runs inside the transaction, so a failure part-way leaves the old rows in
			// place.
			db.delete("my_comments", "user_id = ?", new String[] { userId });
			for (int parent = 0; parent < 2; parent++) {
				List<ReturnCommentDTO> kept = parent == 0 ? comments : parents;
				for (ReturnCommentDTO dto : kept == null ? new ArrayList<ReturnCommentDTO>() : kept) {
					ContentValues values = new ContentValues();
					values.put("comment_id", dto.getCommentId());
					values.put("user_id", userId);
					values.put("parent", parent);
					values.put("comment", GsonUtil.format(dto));
					// If a comment id repeats within one list, the later row replaces the earlier
					// one and is read back where it was last inserted.
					db.insertWithOnConflict("my_comments", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The user's kept comments, in the order they were saved. */
	public List<ReturnCommentDTO> getComments(String userId) {
		return get(userId, 0);
	}

	/** The kept comments that the user's comments answer. */
	public List<ReturnCommentDTO> getParentComments(String userId) {
		return get(userId, 1);
	}

	private synchronized List<ReturnCommentDTO> get(String userId, int parent) {
		List<ReturnCommentDTO> list = new ArrayList<ReturnCommentDTO>();
		Cursor cursor = getReadableDatabase().query("my_comments", new String[] { "comment" },
				"user_id = ? AND parent = ?", new String[] { userId, String.valueOf(parent) }, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				list.add(GsonUtil.parseMessage(cursor.getString(0), ReturnCommentDTO.class));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized void deleteComment(String commentId) {
		// Matched by comment id alone and only among parent 0 rows, so a copy of the same comment
		// kept as a parent stays.
		getWritableDatabase().delete("my_comments", "comment_id = ? AND parent = 0", new String[] { commentId });
	}
}
