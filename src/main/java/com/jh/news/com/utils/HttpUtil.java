package com.jh.news.com.utils;

import com.jh.common.app.application.AddressConfig;

/**
 * The news service's addresses (base address "NewsAddress" in app.properties, ending in "/").
 */
public class HttpUtil {

	/**
	 * Read once, when the class loads; every path below is appended straight onto it, so the base
	 * must end in "/".
	 */
	private static final String NEWS = AddressConfig.getInstance().getAddress("NewsAddress");

	/** Whether a news item is an atlas: {"newsid"} gives JudgeAtlas. */
	public static String MY_COMMENT_TYPE = NEWS + "News.SV.NewsSV.svc/JudgeAtlas";
	/** A news item's title, text and pictures: {"newsId"}. */
	public static String NEWS_CONTENT = NEWS + "News.SV.NewsSV.svc/GetNewsContent";
	/** The user's comments with their replies, and the comments they answer: {"userId"}. */
	public static String MY_COMMENTS = NEWS + "News.SV.CommentSV.svc/GetMyComments";
	/** Deletes one of the user's comments: {"commentId", "userId"}. */
	public static String DELETE_COMMENT = NEWS + "News.SV.CommentSV.svc/DeleteComment";
	/** Posts a comment (PostCommentDTO); answers the stored comment. */
	public static String POST_COMMENT = NEWS + "News.SV.CommentSV.svc/PostComment";
	/** A user's name and avatar: {"userId"}. */
	public static String USER_INFO = NEWS + "News.SV.UserSV.svc/GetUserInfo";
}
