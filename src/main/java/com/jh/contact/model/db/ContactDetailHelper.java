/*
 * Writes and reads chat messages in contact_detail and turns rows back into ChatMsgEntity objects.
 * Every query goes through select, which takes the newest matching rows by date and returns them
 * oldest first, so a caller pages backwards by passing the date of the oldest message it holds. A
 * 1:1 message is one whose squareId is stored as ""; square messages carry their own squareId.
 * Owner and key columns are written through ContactDatabase.nz so that the equality filters here
 * can find them.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.util.Constants;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The chat messages (table contact_detail), one row per owner and message id.
 */
public class ContactDetailHelper {
	private static final ContactDetailHelper instance = new ContactDetailHelper();

	private ContactDetailHelper() {
	}

	public static ContactDetailHelper getInstance() {
		return instance;
	}

	public void insert(ChatMsgEntity e) {
		// Without a contact, the other side's id and app are stored as "", which keeps the row
		// reachable by the 1:1 filters.
		ContactDTO other = e.getContactDTO() == null ? new ContactDTO() : e.getContactDTO();
		ContentValues v = new ContentValues();
		v.put("msgid", e.getMsgid());
		v.put("loginUserId", ContactDatabase.nz(e.getUserid()));
		v.put("otherUserId", ContactDatabase.nz(other.getUserid()));
		v.put("otherName", other.getName());
		v.put("otherUrl", other.getUrl());
		v.put("userAppId", ContactDatabase.nz(other.getUserAppId()));
		v.put("sceneType", ContactDatabase.nz(e.getSceneType()));
		v.put("message", e.getMessage());
		v.put("img", e.getImg());
		v.put("localPath", e.getLocalPath());
		v.put("url", e.getUrl());
		v.put("type", e.getType());
		v.put("ourSelf", e.isOurSelf() ? 1 : 0);
		v.put("comMeg", e.getComMeg());
		v.put("read", e.isRead() ? 1 : 0);
		v.put("soundTime", e.getSoundTime());
		// A message without a date is stamped with the current time, so it sorts as the newest.
		v.put("date", e.getDate() == null ? System.currentTimeMillis() : e.getDate().getTime());
		v.put("squareId", ContactDatabase.nz(e.getSquareId()));
		v.put("squareAppId", e.getSquareAppId());
		v.put("squareName", e.getSquareName());
		// Rows written while nobody is signed in are marked anonymous; updateAnonymousADData later
		// hands the ad-scene ones to the user.
		v.put("anonymous", ILoginService.getIntance().isUserLogin() ? 0 : 1);
		// Because of the table's unique key, this replaces any row that has the same owner and
		// msgid.
		ContactDatabase.get().insert("contact_detail", null, v);
	}

	public void deleteother(String userId, String userAppId, String otherUserId, String sceneType) {
		ContactDatabase.get().delete("contact_detail",
				"loginUserId=? AND userAppId=? AND otherUserId=? AND sceneType=? AND squareId=''",
				new String[] { ContactDatabase.nz(userId), ContactDatabase.nz(userAppId),
						ContactDatabase.nz(otherUserId), ContactDatabase.nz(sceneType) });
	}

	/** After sign-in, the ad messages stored while nobody was signed in become the user's. */
	public void updateAnonymousADData(String userId) {
		ContentValues v = new ContentValues();
		v.put("loginUserId", userId);
		v.put("anonymous", 0);
		// Only ad-scene rows move to the user; other anonymous rows keep their stored owner.
		ContactDatabase.get().update("contact_detail", v, "anonymous=1 AND sceneType=?", new String[] { Constants.SCENE_TYPE_AD });
	}

	/**
	 * Up to pageSize 1:1 messages with otherUserId in the scene older than before (null: the
	 * newest), oldest first. An empty userAppId matches any app.
	 */
	public List<ChatMsgEntity> queryAdviewsChatMsg(String userId, String userAppId, String otherUserId,
			String toUserId, int userStatus, String sceneType, Date before, int pageSize) {
		List<String> args = new ArrayList<String>();
		args.add(ContactDatabase.nz(userId));
		args.add(ContactDatabase.nz(otherUserId));
		args.add(ContactDatabase.nz(sceneType));
		// No date means Long.MAX_VALUE, which every stored date is below, so the newest page is
		// returned.
		args.add(String.valueOf(before == null ? Long.MAX_VALUE : before.getTime()));
		String where = "loginUserId=? AND otherUserId=? AND sceneType=? AND date<? AND squareId=''";
		// Only a non-empty userAppId adds the app filter.
		if (!TextUtils.isEmpty(userAppId)) {
			where += " AND userAppId=?";
			args.add(userAppId);
		}
		return select(where, args.toArray(new String[0]), String.valueOf(pageSize));
	}

	public List<ChatMsgEntity> queryAdviewsChatMsg(String userId, String userAppId, String otherUserId,
			String sceneType, Date before, int pageSize) {
		return queryAdviewsChatMsg(userId, userAppId, otherUserId, null, 0, sceneType, before, pageSize);
	}

	/** Up to pageSize messages of the square older than before (null: the newest), oldest first. */
	public List<ChatMsgEntity> querySquareChatMsg(String userId, String squareId, Date before, int pageSize) {
		return select("loginUserId=? AND squareId=? AND date<?", new String[] { ContactDatabase.nz(userId),
				ContactDatabase.nz(squareId), String.valueOf(before == null ? Long.MAX_VALUE : before.getTime()) },
				String.valueOf(pageSize));
	}

	/** Every 1:1 message of the scene, whoever sent it, oldest first. */
	public List<ChatMsgEntity> querySceneChatMsg(String userId, String sceneType) {
		return select("loginUserId=? AND sceneType=? AND squareId=''",
				new String[] { ContactDatabase.nz(userId), ContactDatabase.nz(sceneType) }, null);
	}

	private List<ChatMsgEntity> select(String where, String[] args, String limit) {
		// Sorting newest first under the limit picks the latest pageSize rows. For stored dates 1
		// to 5, pageSize 2 and no before date, this reads 5 and 4, which the reverse below returns
		// as 4, 5; the next page, with before set to 4, returns 2, 3. A null limit returns every
		// match.
		Cursor c = ContactDatabase.get().query("contact_detail", null, where, args, null, null, "date DESC", limit);
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		try {
			while (c.moveToNext()) {
				list.add(read(c));
			}
		} finally {
			c.close();
		}
		Collections.reverse(list);
		return list;
	}

	/**
	 * Each entity goes through the single insert on its own, without a shared transaction.
	 */
	public void insert(List<ChatMsgEntity> entities) {
		for (ChatMsgEntity e : entities) {
			insert(e);
		}
	}

	public void deleteSquareData(String userId, String squareId) {
		ContactDatabase.get().delete("contact_detail", "loginUserId=? AND squareId=?",
				new String[] { ContactDatabase.nz(userId), ContactDatabase.nz(squareId) });
	}

	/** Removes the messages already stored for the current user, and repeats within the list. */
	public void removeRepeatMsg(List<MessageBody> messages) {
		// Each message costs one query against the current user's stored rows.
		String owner = ContactDatabase.nz(ContextDTO.getCurrentUserId());
		List<String> seen = new ArrayList<String>();
		for (Iterator<MessageBody> it = messages.iterator(); it.hasNext();) {
			String id = it.next().getMsgId();
			// Messages without an id are kept.
			if (id == null) {
				continue;
			}
			Cursor c = ContactDatabase.get().query("contact_detail", new String[] { "msgid" },
					"loginUserId=? AND msgid=?", new String[] { owner, id }, null, null, null);
			try {
				// For the ids a, b, a with a already stored: the first a is removed as stored, b
				// stays, and the second a is removed as already seen.
				if (c.moveToFirst() || seen.contains(id)) {
					it.remove();
				}
			} finally {
				c.close();
			}
			// Recorded even when the message was removed, so every later repeat of the id is
			// dropped too.
			seen.add(id);
		}
	}

	private ChatMsgEntity read(Cursor c) {
		// Only the columns stored for the other side are restored; the rest of the ContactDTO
		// keeps its defaults, and showTime stays false.
		ContactDTO other = new ContactDTO();
		other.setUserid(str(c, "otherUserId"));
		other.setName(str(c, "otherName"));
		other.setUrl(str(c, "otherUrl"));
		other.setUserAppId(str(c, "userAppId"));
		other.setSceneType(str(c, "sceneType"));
		ChatMsgEntity e = new ChatMsgEntity();
		e.setContactDTO(other);
		e.setMsgid(str(c, "msgid"));
		e.setUserid(str(c, "loginUserId"));
		e.setSceneType(str(c, "sceneType"));
		e.setMessage(str(c, "message"));
		e.setImg(str(c, "img"));
		e.setLocalPath(str(c, "localPath"));
		e.setUrl(str(c, "url"));
		e.setType(c.getInt(c.getColumnIndexOrThrow("type")));
		e.setOurSelf(c.getInt(c.getColumnIndexOrThrow("ourSelf")) == 1);
		e.setComMeg(c.getInt(c.getColumnIndexOrThrow("comMeg")));
		e.setRead(c.getInt(c.getColumnIndexOrThrow("read")) == 1);
		e.setSoundTime(c.getInt(c.getColumnIndexOrThrow("soundTime")));
		// Dates come back from epoch milliseconds.
		e.setDate(new Date(c.getLong(c.getColumnIndexOrThrow("date"))));
		e.setSquareId(str(c, "squareId"));
		e.setSquareAppId(str(c, "squareAppId"));
		e.setSquareName(str(c, "squareName"));
		return e;
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column.
	 */
	static String str(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}
}
