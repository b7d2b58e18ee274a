package com.jh.contact.util;

import android.app.ActivityManager;
import android.content.Context;

import com.jh.contact.domain.ChatMsgEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CCCommonUtils {
	/** The format of a packet's "sendtime" field. */
	public static final String SEND_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	/** Whether the app's process is the one the user sees. */
	public static boolean isRunningForeground(Context context) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		// Fills info for this app's own process.
		ActivityManager.getMyMemoryState(info);
		return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/** The packet's send time; the time of arrival when it can't be read. */
	public static Date parseDate(String sendtime) {
		try {
			// A new format per call, as SimpleDateFormat is not thread-safe. parse reads from the
			// start and ignores trailing text.
			return new SimpleDateFormat(SEND_TIME_PATTERN, Locale.US).parse(sendtime);
		} catch (ParseException | NullPointerException e) {
			return new Date();
		}
	}

	/** Text, voice, image, link and picture-text messages; other types are not shown. */
	public static boolean isSupportedType(int type) {
		return type == Constants.MES_TEXT || type == Constants.MES_AUDIO || type == Constants.MES_IMAGE || type == 3
				|| type == Constants.MES_LINK || type == Constants.MES_PICTXT;
	}

	/** A message shows its time when it is the first or came a minute or more after the one before. */
	public static void setShowTime(List<ChatMsgEntity> messages) {
		Date last = null;
		for (ChatMsgEntity message : messages) {
			// "" from getChatMsgDate means the time is hidden; the first message is compared
			// against null.
			message.setShowTime(!"".equals(DateUtil.getChatMsgDate(last, message.getDate())));
			// The gap is measured from the previous message, shown or not.
			last = message.getDate();
		}
	}
}
