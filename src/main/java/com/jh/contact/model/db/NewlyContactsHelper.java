/*
 * Keeps the newly_contacts table of recent sessions, with one row per session holding its last
 * message, read flag and display fields. A session is keyed either as one-to-one (owner, the other
 * user's app id and user id, scene, empty squareId) or as square (owner and squareId). insert,
 * updateSession and delete all choose the key by whether squareId is empty. Writes upsert by
 * trying an update and inserting only when no row matched. Every list query goes through select,
 * which orders by date, newest first. Square rows can be created both by insert and by
 * insertGroupChatInfo, and each of them touches only its own columns on update.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.common.login.ILoginService;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.ReturnTopicDTO;
import com.jh.contact.util.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The recent sessions (table newly_contacts): one row per owner and other user in a scene, or per
 * owner and square, holding the last message.
 */
public class NewlyContactsHelper {
	/**
	 * Where clause for a one-to-one session; the arguments must come in the order owner,
	 * userAppId, othersideuserid, sceneType. The squareId='' term keeps square rows from matching
	 * even when the other columns agree.
	 */
	private static final String ONE_TO_ONE = "loginUserId=? AND userAppId=? AND othersideuserid=? AND sceneType=? AND squareId=''";
	private static final NewlyContactsHelper instance = new NewlyContactsHelper();

	private NewlyContactsHelper() {
	}

	public static NewlyContactsHelper getInstance() {
		return instance;
	}

	/** Stores the message as the last one of its session (a new session when there is none). */
	public synchronized void insert(ChatMsgEntity e) {
		// A message without a contact is still stored; the other-side getters below are then
		// called on an empty ContactDTO instead of on null.
		ContactDTO other = e.getContactDTO() == null ? new ContactDTO() : e.getContactDTO();
		ContentValues v = new ContentValues();
		v.put("loginUserId", ContactDatabase.nz(e.getUserid()));
		v.put("othersideuserid", ContactDatabase.nz(other.getUserid()));
		v.put("userAppId", ContactDatabase.nz(other.getUserAppId()));
		v.put("sceneType", ContactDatabase.nz(e.getSceneType()));
		v.put("squareId", ContactDatabase.nz(e.getSquareId()));
		v.put("msgContent", e.getMessage());
		v.put("img", e.getImg());
		v.put("msgType", e.getType());
		// A message without a date takes the time of storing, in epoch milliseconds, which select
		// reads back as a Date.
		v.put("date", e.getDate() == null ? System.currentTimeMillis() : e.getDate().getTime());
		v.put("read", e.isRead() ? 1 : 0);
		// An ad (link or picture-text) belongs to the red-envelope list, any other message to its helper.
		v.put("replyType", e.getType() == Constants.MES_LINK || e.getType() == Constants.MES_PICTXT
				? Constants.REPLY_OTHER : Constants.REPLY_AD);
		// Rows written while nobody is signed in are marked anonymous=1, so updateAnonymousADData
		// can later hand them to the user.
		v.put("anonymous", ILoginService.getIntance().isUserLogin() ? 0 : 1);
		if (TextUtils.isEmpty(e.getSquareId())) {
			v.put("name", other.getName());
			v.put("headsculpture", other.getUrl());
		} else {
			v.put("squareAppId", e.getSquareAppId());
			// An empty square name is not written, so updating an existing square row keeps the
			// name that insertGroupChatInfo stored.
			if (!TextUtils.isEmpty(e.getSquareName())) {
				v.put("squareName", e.getSquareName());
			}
		}
		SQLiteDatabase db = ContactDatabase.get();
		String where;
		String[] args;
		if (TextUtils.isEmpty(e.getSquareId())) {
			where = ONE_TO_ONE;
			// The key values are read back from v, so the where clause matches exactly what is
			// written into the key columns.
			args = new String[] { v.getAsString("loginUserId"), v.getAsString("userAppId"),
					v.getAsString("othersideuserid"), v.getAsString("sceneType") };
		} else {
			where = "loginUserId=? AND squareId=?";
			args = new String[] { v.getAsString("loginUserId"), v.getAsString("squareId") };
		}
		// update returns the number of changed rows; 0 means no session exists yet, so the same
		// values are inserted. Example: a first message from a user creates the row, and a second
		// one in the same scene overwrites its content, date and read flag. The method is
		// synchronized, so two calls for one session can't both see 0 and insert twice.
		if (db.update("newly_contacts", v, where, args) == 0) {
			db.insert("newly_contacts", null, v);
		}
	}

	/** The owner's 1:1 sessions in the scene, newest first. */
	public List<NewlyContactsDto> query(String userId, String sceneType) {
		return select("loginUserId=? AND sceneType=? AND squareId=''",
				new String[] { ContactDatabase.nz(userId), ContactDatabase.nz(sceneType) }, null);
	}

	/**
	 * Removes the one-to-one session only; square rows never match ONE_TO_ONE.
	 */
	public void delete(String userId, String userAppId, String otherUserId, String sceneType) {
		ContactDatabase.get().delete("newly_contacts", ONE_TO_ONE,
				new String[] { ContactDatabase.nz(userId), ContactDatabase.nz(userAppId),
						ContactDatabase.nz(otherUserId), ContactDatabase.nz(sceneType) });
	}

	/** Keeps a square session per topic: new topics are added, known ones get their name and welcome. */
	public synchronized void insertGroupChatInfo(List<ReturnTopicDTO> topics, String userId) {
		SQLiteDatabase db = ContactDatabase.get();
		for (ReturnTopicDTO topic : topics) {
			ContentValues v = new ContentValues();
			v.put("squareName", topic.getTopicName());
			v.put("squareAppId", topic.getAppId());
			v.put("welDes", topic.getWelDes());
			// args is shared by the update and, through args[1], by the insert, so both use the
			// same squareId value.
			String[] args = { userId, ContactDatabase.nz(topic.getTopicId()) };
			// The update sets only name, app id and welcome text, leaving a known square's last
			// message, date and read flag as they were. A new square gets an empty message, the
			// current time and read=1, so it shows up without an unread mark.
			if (db.update("newly_contacts", v, "loginUserId=? AND squareId=?", args) == 0) {
				v.put("loginUserId", userId);
				v.put("squareId", args[1]);
				v.put("sceneType", "");
				v.put("msgContent", "");
				v.put("date", System.currentTimeMillis());
				v.put("read", 1);
				db.insert("newly_contacts", null, v);
			}
		}
	}

	/** After sign-in, the ad sessions stored while nobody was signed in become the user's. */
	public void updateAnonymousADData(String userId) {
		// Every anonymous row of the ad scene gets the user's id and anonymous=0, so a second call
		// finds nothing more to move; anonymous rows of other scenes stay as they are.
		ContentValues v = new ContentValues();
		v.put("loginUserId", userId);
		v.put("anonymous", 0);
		ContactDatabase.get().update("newly_contacts", v, "anonymous=1 AND sceneType=?",
				new String[] { Constants.SCENE_TYPE_AD });
	}

	/** The newest ad session of the kind (Constants.REPLY_OTHER or REPLY_AD), or null. */
	public NewlyContactsDto queryLastAdviews(String userId, String sceneType, int kind) {
		// With select's date DESC order, a limit of "1" yields only the newest matching row; kind
		// is bound as its decimal text.
		return first(select("loginUserId=? AND sceneType=? AND squareId='' AND replyType=?",
				new String[] { ContactDatabase.nz(userId), ContactDatabase.nz(sceneType), String.valueOf(kind) }, "1"));
	}

	/** The newest 1:1 session of the scene, or null. */
	public NewlyContactsDto queryLast(String userId, String sceneType) {
		return first(select("loginUserId=? AND sceneType=? AND squareId=''",
				new String[] { ContactDatabase.nz(userId), ContactDatabase.nz(sceneType) }, "1"));
	}

	public List<NewlyContactsDto> querySquareNewlyContacts(String userId) {
		return select("loginUserId=? AND squareId<>''", new String[] { ContactDatabase.nz(userId) }, null);
	}

	/** The sessions with the app's customer services: those in one of the stored scenes. */
	public List<NewlyContactsDto> queryCS(String userId) {
		// The subquery ties the result to the scenes table that SceneDBHelper.insertAllAndClearDB
		// replaces, so sessions of scenes no longer stored drop out.
		return select("loginUserId=? AND squareId='' AND sceneType IN (SELECT sceneType FROM scenes)",
				new String[] { ContactDatabase.nz(userId) }, null);
	}

	/** Sets the read state of the session. */
	public void updateRead(NewlyContactsDto session) {
		ContentValues v = new ContentValues();
		v.put("read", session.isRead() ? 1 : 0);
		updateSession(session, v);
	}

	/** Blanks the session's last message (its conversation was cleared). */
	public void updateAdviewsList(NewlyContactsDto session) {
		ContentValues v = new ContentValues();
		v.put("msgContent", ContactDatabase.nz(session.getMsgContent()));
		v.put("img", session.getImg());
		updateSession(session, v);
	}

	/**
	 * Picks the key as insert does, so the DTO must carry the stored row's loginUserId, userAppId,
	 * othersideuserid and sceneType, or its squareId; otherwise no row is updated.
	 */
	private void updateSession(NewlyContactsDto d, ContentValues v) {
		if (TextUtils.isEmpty(d.getSquareId())) {
			ContactDatabase.get().update("newly_contacts", v, ONE_TO_ONE,
					new String[] { ContactDatabase.nz(d.getLoginUserId()), ContactDatabase.nz(d.getUserAppId()),
							ContactDatabase.nz(d.getOthersideuserid()), ContactDatabase.nz(d.getSceneType()) });
		} else {
			ContactDatabase.get().update("newly_contacts", v, "loginUserId=? AND squareId=?",
					new String[] { ContactDatabase.nz(d.getLoginUserId()), d.getSquareId() });
		}
	}

	/** The square's welcome text from its topic, or "". */
	public String getGroupChatWelDes(String userId, String squareId) {
		// Rows made by insert never set welDes, so a square has welcome text only after
		// insertGroupChatInfo has seen its topic; with no row at all the result is "".
		Cursor c = ContactDatabase.get().query("newly_contacts", new String[] { "welDes" },
				"loginUserId=? AND squareId=?", new String[] { ContactDatabase.nz(userId), ContactDatabase.nz(squareId) },
				null, null, null);
		try {
			return c.moveToFirst() ? ContactDatabase.nz(c.getString(0)) : "";
		} finally {
			c.close();
		}
	}

	/**
	 * Returns null for an empty list and the first element otherwise.
	 */
	private static NewlyContactsDto first(List<NewlyContactsDto> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	private List<NewlyContactsDto> select(String where, String[] args, String limit) {
		// All columns, newest first; a null limit returns every matching row.
		Cursor c = ContactDatabase.get().query("newly_contacts", null, where, args, null, null, "date DESC", limit);
		List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>();
		try {
			while (c.moveToNext()) {
				NewlyContactsDto d = new NewlyContactsDto();
				d.setLoginUserId(ContactDetailHelper.str(c, "loginUserId"));
				d.setOthersideuserid(ContactDetailHelper.str(c, "othersideuserid"));
				d.setUserAppId(ContactDetailHelper.str(c, "userAppId"));
				d.setSceneType(ContactDetailHelper.str(c, "sceneType"));
				d.setMsgContent(ContactDetailHelper.str(c, "msgContent"));
				d.setImg(ContactDetailHelper.str(c, "img"));
				d.setDate(new Date(c.getLong(c.getColumnIndexOrThrow("date"))));
				// Any stored value other than 1 reads as unread.
				d.setRead(c.getInt(c.getColumnIndexOrThrow("read")) == 1);
				d.setSquareId(ContactDetailHelper.str(c, "squareId"));
				d.setName(ContactDetailHelper.str(c, "name"));
				d.setHeadsculpture(ContactDetailHelper.str(c, "headsculpture"));
				d.setSquareName(ContactDetailHelper.str(c, "squareName"));
				d.setSquareAppId(ContactDetailHelper.str(c, "squareAppId"));
				list.add(d);
			}
		} finally {
			// Closing in finally frees the cursor even when a column lookup throws.
			c.close();
		}
		return list;
	}
}
