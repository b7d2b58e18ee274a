/*
 * Shows the signed-in user's comments in an expandable list, with their count in the title. load
 * first checks the network: offline, it shows the copy kept in NewsMyCommentsDBHelper; online, a
 * background task fetches the user's details and then their comments, saves them and shows them,
 * falling back to the kept copy on any failure. Each show call builds a new adapter and hands it
 * the handler, which the adapter uses to report the new count after a deletion. Replies written in
 * NewsCommentActivity come back through onActivityResult, which adds them to the adapter and saves
 * the whole list again.
 */
package com.jh.news.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.news.R;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.db.NewsMyCommentsDBHelper;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.mycommentandfavourite.MyCommentAdapterNew_new1;
import com.jh.news.usercenter.model.ReturnUserDTO;
import com.jh.news.usercenter.model.User;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * "My comments": the signed-in user's comments with the replies under them, from the news service
 * (kept on the device, shown from there when there is no network).
 */
public class MyCommentAndFavouriteActivity_new extends BaseActivity {

	private ExpandableListView listView;
	private TextView titleView;
	private MyCommentAdapterNew_new1 adapter;
	/**
	 * The parent comments last shown, kept so that onActivityResult can write them back alongside
	 * the updated list, because saveComments replaces everything kept for the user.
	 */
	private List<ReturnCommentDTO> parents;

	/** what 100: a comment was deleted, arg1 comments are left. */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				showCount(msg.arg1);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_my_comments);
		titleView = (TextView) findViewById(R.id.my_comments_title);
		listView = (ExpandableListView) findViewById(R.id.my_comments_list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter stays null until the first show call, so scrolling before any data
				// arrives is ignored.
				if (adapter != null) {
					adapter.onScrollStateChanged(scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (adapter != null) {
					adapter.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		load();
	}

	private void load() {
		final String userId = ContextDTO.getCurrentUserId();
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.no_net_check_network_please, Toast.LENGTH_SHORT).show();
			showKept(userId);
			return;
		}
		excuteTask(new BaseActivityTask(this, getString(R.string.loading)) {
			MyComments answer;

			@Override
			public void doTask() throws JHException {
				UserRequest request = new UserRequest();
				request.userId = userId;
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					UserAnswer user = GsonUtil.parseMessage(
							client.requestGzip(HttpUtil.USER_INFO, GsonUtil.format(request)), UserAnswer.class);
					// A failed user lookup does not stop the load: the comments request still
					// runs, and NewsApplication keeps whatever user it already had.
					if (user != null && user.IsSuccess && user.Data != null) {
						NewsApplication.setUser(new User(user.Data));
					}
					answer = GsonUtil.parseMessage(
							client.requestGzip(HttpUtil.MY_COMMENTS, GsonUtil.format(request)), MyComments.class);
				} catch (ContextDTO.UnInitiateException e) {
					throw new JHException(e);
				}
				// Throwing sends the task to fail, which shows the kept copy instead.
				// ParentComments may still be null here, and saveComments accepts that.
				if (answer == null || !answer.IsSuccess || answer.Comments == null) {
					throw new JHException("no comments for " + userId);
				}
				// Saved on the background thread before success runs, so the kept copy matches
				// what is about to be shown.
				NewsMyCommentsDBHelper.getInstance().saveComments(userId, answer.Comments, answer.ParentComments);
			}

			@Override
			public void success() {
				super.success();
				show(answer.Comments, answer.ParentComments);
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				Toast.makeText(MyCommentAndFavouriteActivity_new.this, "获取评论失败", Toast.LENGTH_SHORT).show();
				showKept(userId);
			}
		});
	}

	private void showKept(String userId) {
		NewsMyCommentsDBHelper kept = NewsMyCommentsDBHelper.getInstance();
		show(kept.getComments(userId), kept.getParentComments(userId));
	}

	private void show(List<ReturnCommentDTO> comments, List<ReturnCommentDTO> parents) {
		this.parents = parents;
		adapter = new MyCommentAdapterNew_new1(this, comments, listView, handler, parents);
		listView.setAdapter(adapter);
		// The title counts only the top-level comments, not their replies or the parent comments.
		showCount(comments.size());
	}

	private void showCount(int count) {
		titleView.setText(getString(R.string.my_comments_count, count));
	}

	/** A reply written in NewsCommentActivity goes under the reply it answers, and is kept. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == NewsCommentActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null
				&& adapter != null) {
			adapter.addReplyComment(
					(ReturnCommentDTO) data.getSerializableExtra(NewsCommentActivity.EXTRA_COMMENT));
			// saveComments first deletes every kept row for the user, so the adapter's current
			// list and the same parents are written back whole.
			NewsMyCommentsDBHelper.getInstance().saveComments(ContextDTO.getCurrentUserId(),
					adapter.getCurrentList(), parents);
		}
	}

	static class UserRequest {
		String userId;
	}

	static class UserAnswer {
		boolean IsSuccess;
		ReturnUserDTO Data;
	}

	/**
	 * Field names match the service's JSON keys, which GsonUtil fills by name.
	 */
	static class MyComments {
		boolean IsSuccess;
		List<ReturnCommentDTO> Comments;
		List<ReturnCommentDTO> ParentComments;
	}
}
