package com.jh.news.com.model;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.util.FaceConversionUtil;

/**
 * Turns the emoticon tags in a text ("[大笑]") into images, with the chat component's emoji table.
 */
public class SmileyParser {

	private static SmileyParser instance;

	/**
	 * One parser per process; synchronized so two first callers cannot make two.
	 */
	public static synchronized SmileyParser getInstance() {
		if (instance == null) {
			instance = new SmileyParser();
		}
		return instance;
	}

	public CharSequence replace(String text) {
		// A null text gives null rather than an empty string.
		if (text == null) {
			return null;
		}
		Context context = AppSystem.getInstance().getContext();
		FaceConversionUtil faces = FaceConversionUtil.getInstace();
		// The emoji table is read from its file only while the map is still empty, so later calls
		// reuse it.
		if (faces.getEmojiMap().isEmpty()) {
			faces.getFileText(context);
		}
		return faces.getExpressionString(context, text);
	}
}
