/*
 * Reads and writes per-user chat settings in the "advertise_setting" preferences file, where each
 * key is the user id, a dot and the setting name. put picks the editor method from the value's
 * runtime type. The getters supply defaults, so a user with nothing stored sees no unread marks,
 * nothing pinned and empty texts. Scene read state is not kept here but fetched from
 * SceneDBHelper.
 */
package com.jh.contact.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.model.db.SceneDBHelper;

/**
 * The chat component's per-user settings (SharedPreferences, keys prefixed with the user id).
 * Pin times are texts that DateUtils.dealString2Date(text, null) reads.
 */
public class AdvertiseSetting {
	private static AdvertiseSetting instance;
	private AdvertiseSetting() {
	}

	/**
	 * Created lazily; synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized AdvertiseSetting getInstance() {
		if (instance == null) {
			instance = new AdvertiseSetting();
		}
		return instance;
	}

	/**
	 * Fetched from the application context on every call, so no Context is held here.
	 */
	private static SharedPreferences sp() {
		return AppSystem.getInstance().getContext().getSharedPreferences("advertise_setting", Context.MODE_PRIVATE);
	}

	private static String key(String userId, String name) {
		// Example: key("u1", "joined.s9") gives "u1.joined.s9", so the per-square keys nest under
		// the user.
		return userId + "." + name;
	}

	private void put(String userId, String name, Object value) {
		SharedPreferences.Editor editor = sp().edit();
		// Booleans and Integers use their own editor methods. Anything else is cast to String, so
		// a value of another type throws ClassCastException, while null is stored through
		// putString.
		if (value instanceof Boolean) {
			editor.putBoolean(key(userId, name), (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key(userId, name), (Integer) value);
		} else {
			editor.putString(key(userId, name), (String) value);
		}
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// following get already sees the new value.
		editor.apply();
	}

	/** The customer-service scene the user serves in ("" when none). */
	public String getUserSceneType(String userId) {
		return sp().getString(key(userId, "userSceneType"), "");
	}

	public void setUserSceneType(String userId, String sceneType) {
		put(userId, "userSceneType", sceneType);
	}

	/** 2 has a service entry, 3 none and signed in, 4 none and not signed in. */
	public void setUserStatusCode(String userId, int code) {
		put(userId, "userStatusCode", code);
	}

	public void setVisitorName(String userId, String name) {
		put(userId, "visitorName", name);
	}

	public void setVisitorHead(String userId, String url) {
		put(userId, "visitorHead", url);
	}

	public void setServiceName(String userId, String name) {
		put(userId, "serviceName", name);
	}

	public void setServiceHead(String userId, String url) {
		put(userId, "serviceHead", url);
	}

	/** Read state of a scene's messages, as the message handler marks it in the scenes store. */
	public boolean isSceneMsgHasRead(String userId, String sceneType) {
		// The userId is not used; the flag comes from SceneDBHelper.isRead, so a scene with no
		// stored row counts as read.
		return SceneDBHelper.getInstance().isRead(sceneType);
	}

	public boolean getADIsTop(String userId) {
		return sp().getBoolean(key(userId, "adIsTop"), false);
	}

	public String getADTopTime(String userId) {
		return sp().getString(key(userId, "adTopTime"), "");
	}

	public boolean getADCSIsRead(String userId) {
		// Read flags default to true, so a user with no stored value shows no unread mark.
		return sp().getBoolean(key(userId, "adcsIsRead"), true);
	}

	public boolean getADCSIsTop(String userId) {
		return sp().getBoolean(key(userId, "adcsIsTop"), false);
	}

	public String getADCSTopTime(String userId) {
		return sp().getString(key(userId, "adcsTopTime"), "");
	}

	public boolean getCSIsRead(String userId) {
		return sp().getBoolean(key(userId, "csIsRead"), true);
	}

	public void setCSIsRead(String userId, boolean read) {
		put(userId, "csIsRead", read);
	}

	public boolean getCSIsTop(String userId) {
		return sp().getBoolean(key(userId, "csIsTop"), false);
	}

	public String getCSTopTime(String userId) {
		return sp().getString(key(userId, "csTopTime"), "");
	}

	public boolean isJoinedSquare(String userId, String squareId) {
		return sp().getBoolean(key(userId, "joined." + squareId), false);
	}

	public void setIsJoinedSquare(String userId, String squareId, boolean joined) {
		put(userId, "joined." + squareId, joined);
	}

	/** The square's welcome text kept in the settings ("" when none). */
	public String getTopicWel(String userId, String squareId) {
		return sp().getString(key(userId, "topicWel." + squareId), "");
	}

	public void setSquareTopicIsRead(String userId, String squareId, boolean read) {
		put(userId, "topicIsRead." + squareId, read);
	}
}
