/*
 * Builds one status-bar notification from a batch of chat messages. Only the last (newest) entry
 * supplies the title, text and time, and the batch size becomes the notification's count. The
 * notification id is derived from the square id, or from the sender id when there is no square. A
 * later batch from the same square or sender therefore replaces the earlier notification instead
 * of stacking a new one.
 */
package com.jh.contact.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.R;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.Date;
import java.util.List;

/**
 * Status-bar notification of new chat messages: one per sender (or square), showing the newest.
 */
public class NotificationUtilAdviews {
	private static final String CHANNEL = "chat";
	private static final NotificationUtilAdviews instance = new NotificationUtilAdviews();

	public static NotificationUtilAdviews getInstance() {
		return instance;
	}

	public void showNotification(List<MessageBody> messages) {
		if (messages == null || messages.isEmpty()) {
			return;
		}
		Context context = AppSystem.getInstance().getContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8.0 (API 26) and later need a channel; creating the same channel id again on
		// each call does not add a second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.cc_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		MessageBody last = messages.get(messages.size() - 1);
		// The title is chosen in order: the system-message text, then the square name, then the
		// user name, then a generic "someone" string.
		String sender = "system_msg".equals(last.getFromid()) ? context.getString(R.string.cc_system_msg)
				: !TextUtils.isEmpty(last.getSquareName()) ? last.getSquareName()
				: !TextUtils.isEmpty(last.getUserName()) ? last.getUserName() : context.getString(R.string.cc_someone);
		String text = TextUtils.isEmpty(last.getMessage()) ? context.getString(R.string.cc_new_message) : last.getMessage();
		Notification notification = builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(sender)
				.setContentText(text).setSubText(DateUtil.getNotificationDate(new Date(last.getDate())))
				.setWhen(last.getDate()).setNumber(messages.size()).setAutoCancel(true).build();
		String key = TextUtils.isEmpty(last.getSquareId()) ? last.getFromid() : last.getSquareId();
		// String.valueOf turns a null key into "null", so hashCode cannot throw here; messages
		// with the same key share one notification id.
		manager.notify(String.valueOf(key).hashCode(), notification);
	}
}
