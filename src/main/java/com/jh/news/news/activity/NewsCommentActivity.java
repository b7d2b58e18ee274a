/*
 * Lets the user type a comment and posts it to the news service. The caller supplies a
 * PostCommentDTO through startActivityWithNameFromContent. send fills in the text and the current
 * user id, posts the DTO on ConcurrenceExcutor, and on success returns the stored comment under
 * EXTRA_COMMENT with RESULT_OK, then closes. On failure the screen stays open with the typed text
 * still in the field, so the user can send again.
 */
package com.jh.news.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.util.GsonUtil;

/**
 * Writes a comment: the text is posted to the news service and the stored comment goes back to
 * the caller as the result (EXTRA_COMMENT).
 */
public class NewsCommentActivity extends Activity {

	/**
	 * MyCommentAndFavouriteActivity_new.onActivityResult matches this code to pick out this
	 * screen's result.
	 */
	public static final int REQUEST_CODE = 101;
	public static final String EXTRA_COMMENT = "comment";
	private static final String EXTRA_POST = "post";

	public static void startActivityWithNameFromContent(MyCommentAndFavouriteActivity_new activity,
			PostCommentDTO dto, String name) {
		Intent intent = new Intent(activity, NewsCommentActivity.class);
		intent.putExtra(EXTRA_POST, dto);
		intent.putExtra("name", name);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_comment);
		editText = (EditText) findViewById(R.id.news_comment_text);
		String name = getIntent().getStringExtra("name");
		if (!TextUtils.isEmpty(name)) {
			// With a name given, the hint says who is being replied to; without one, the hint is
			// left as it was.
			editText.setHint("回复 " + name);
		}
		findViewById(R.id.news_comment_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString().trim();
				// Text that is empty after trimming is not sent.
				if (!TextUtils.isEmpty(text)) {
					send(text);
				}
			}
		});
	}

	private void send(String text) {
		// The DTO comes from the extra set by startActivityWithNameFromContent; each send
		// overwrites its content and user id.
		final PostCommentDTO dto = (PostCommentDTO) getIntent().getSerializableExtra(EXTRA_POST);
		dto.setContent(text);
		dto.setUserId(ContextDTO.getCurrentUserId());
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			ReturnCommentDTO posted;

			@Override
			public void doTask() throws JHException {
				try {
					PostAnswer answer = GsonUtil.parseMessage(ContextDTO.getWebClient().requestGzip(
							HttpUtil.POST_COMMENT, GsonUtil.format(dto)), PostAnswer.class);
					if (answer == null || !answer.IsSuccess || answer.Data == null) {
						throw new JHException("comment refused");
					}
					posted = answer.Data;
				} catch (ContextDTO.UnInitiateException e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_COMMENT, posted));
				finish();
			}

			@Override
			public void fail(String errorMessage) {
				Toast.makeText(NewsCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	static class PostAnswer {
		boolean IsSuccess;
		ReturnCommentDTO Data;
	}
}
