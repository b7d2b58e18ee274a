/*
 * Stores the user id, session id and sign-in flag in the "context" SharedPreferences, which init
 * must open before the rest works. On first launch, init creates a random visitor id and session
 * id; login replaces both and sets the flag. The stored ids and the app id are then encoded into
 * the value that getWebClient hands to JHHttpClient.
 */
package com.jh.common.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.jh.common.app.application.AppSystem;
import com.jh.net.JHHttpClient;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * The session: the current user and session ids. Until someone signs in, the user is an anonymous
 * visitor whose id is made once and kept.
 */
public class ContextDTO {

    public static class UnInitiateException extends Exception {
        public UnInitiateException(String message) {
            super(message);
        }
    }

    private static SharedPreferences preferences;

    public static synchronized void init(Context context) {
        preferences = context.getSharedPreferences("context", Context.MODE_PRIVATE);
        // This runs only when no user id is stored, so later launches keep the existing visitor or
        // signed-in ids.
        if (preferences.getString("userId", null) == null) {
            // commit writes synchronously, so both ids are stored before init returns.
            preferences.edit().putString("userId", UUID.randomUUID().toString())
                    .putString("sessionId", UUID.randomUUID().toString()).commit();
        }
    }

    /** Signs the account in: it becomes the current user, with a new session. */
    public static synchronized void login(String userId) {
        preferences.edit().putString("userId", userId).putString("sessionId", UUID.randomUUID().toString())
                .putBoolean("login", true).commit();
    }

    public static boolean isLogin() {
        // Before init, this gives false and the getters below give null.
        return preferences != null && preferences.getBoolean("login", false);
    }

    public static String getCurrentUserId() {
        return preferences == null ? null : preferences.getString("userId", null);
    }

    public static String getUserId() {
        return getCurrentUserId();
    }

    public static String getCurrentSessionId() {
        return preferences == null ? null : preferences.getString("sessionId", null);
    }

    /** Base64 of the context as JSON. */
    public static String getEncodedString() {
        JsonObject json = new JsonObject();
        // Gson writes a null value as JSON null, so a missing setting or id still produces its
        // key.
        json.addProperty("AppId", AppSystem.getInstance().getAppId());
        json.addProperty("UserId", getCurrentUserId());
        json.addProperty("SessionId", getCurrentSessionId());
        // NO_WRAP keeps the Base64 output on a single line.
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static JHHttpClient getWebClient() throws UnInitiateException {
        if (preferences == null) {
            // A checked exception, so every caller must handle use before init.
            throw new UnInitiateException("ContextDTO is not initialised");
        }
        return new JHHttpClient(Collections.singletonMap("ApplicationContext", getEncodedString()));
    }

    public static JHHttpClient getNoValidateClient() {
        return new JHHttpClient();
    }
}
