package com.jh.news.news.model;

import android.app.Activity;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.com.utils.HttpUtil;
import com.jh.util.GsonUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A comment on a news item as the news service gives it, with the replies under it. A top-level
 * comment has the empty id as parentId and grandpaId; a reply to it has its id as parentId; deeper
 * replies also have the thread's first comment as grandpaId.
 */
public class ReturnCommentDTO implements Serializable {

	private String commentId;
	private String newsId;
	private String newsTitle;
	private String content;
	private String location;
	private String userName;
	private String userId;
	private String userPhoto;
	private String parentId;
	private String grandpaId;
	private Date commentTime;
	private List<ReturnCommentDTO> replyComments;
	/**
	 * Transient: skipped by serialization and by the saved JSON, so after a reload content_SP is
	 * null and must be built again, and result is false.
	 */
	private transient CharSequence content_SP;
	private transient boolean result;

	public String getCommentId() {
		return commentId;
	}

	public String getNewsId() {
		return newsId;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public String getContent() {
		return content;
	}

	public String getLocation() {
		return location;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getGrandpaId() {
		return grandpaId;
	}

	public Date getCommentTime() {
		return commentTime;
	}

	public List<ReturnCommentDTO> getReplyComments() {
		return replyComments;
	}

	public CharSequence getContent_SP() {
		return content_SP;
	}

	public void setContent_SP(CharSequence content_SP) {
		this.content_SP = content_SP;
	}

	public boolean isResult() {
		return result;
	}

	/**
	 * Asks the news service to delete this comment of the signed-in user off the main thread, then
	 * runs the callback on the main thread; isResult() tells the outcome.
	 */
	public void queryDeleteComment(Activity activity, final Runnable callback) {
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				try {
					DeleteRequest request = new DeleteRequest();
					// This comment's id goes with the user signed in at send time.
					request.commentId = commentId;
					request.userId = ContextDTO.getCurrentUserId();
					String answer = ContextDTO.getWebClient().requestGzip(
							HttpUtil.DELETE_COMMENT, GsonUtil.format(request));
					DeleteResult deleted = GsonUtil.parseMessage(answer, DeleteResult.class);
					// Only an answer with IsSuccess true counts; an empty or unreadable one gives
					// false.
					result = deleted != null && deleted.IsSuccess;
				} catch (ContextDTO.UnInitiateException e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				callback.run();
			}

			@Override
			public void fail(String errorMessage) {
				// A failed task clears result too, so the callback runs either way and reads a
				// settled value.
				result = false;
				callback.run();
			}
		});
	}

	static class DeleteRequest {
		String commentId;
		String userId;
	}

	static class DeleteResult {
		boolean IsSuccess;
	}
}
