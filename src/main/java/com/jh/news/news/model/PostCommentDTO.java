package com.jh.news.news.model;

import java.io.Serializable;

/**
 * A comment to post: the news, the thread's first comment (parentId), the comment answered
 * (commentId) and its writer (toUserId); the text and the writer are set when it is sent.
 */
public class PostCommentDTO implements Serializable {

	/**
	 * Field names are what the service receives through GsonUtil.format; renaming one changes the
	 * request.
	 */
	private String toUserId;
	private String parentId;
	private String newId;
	private String commentId;
	private String content;
	private String userId;

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setNewId(String newId) {
		this.newId = newId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
