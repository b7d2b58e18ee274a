/*
 * Displays one news item that arrives in the intent as a ReturnNewsDTO. The title from that item
 * is shown at once. A background task then asks the news service for the item by its id and, on
 * success, replaces the title and shows the text. A failed load leaves the passed title in place
 * and shows a short message.
 */
package com.jh.news.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;

/**
 * Shows a news item: its title, then its text as the news service gives it.
 */
public class NewsContentActivity extends Activity {

	/**
	 * Protected so that subclasses such as AtlasContentActivity build their intents with the same
	 * key.
	 */
	protected static final String EXTRA_NEWS = "news";

	private TextView titleView;
	private TextView contentView;

	/**
	 * Opens the news at position in the list for a result; the two strings (left empty by the
	 * callers) are not needed by this screen.
	 */
	public static void startNewsContentActivity(Activity activity, ArrayList<ReturnNewsDTO> news,
			int position, String from, String column, int requestCode) {
		Intent intent = new Intent(activity, NewsContentActivity.class);
		// position must index into news, and only that one item is passed on.
		intent.putExtra(EXTRA_NEWS, news.get(position));
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content);
		titleView = (TextView) findViewById(R.id.news_content_title);
		contentView = (TextView) findViewById(R.id.news_content_text);
		final ReturnNewsDTO news = (ReturnNewsDTO) getIntent().getSerializableExtra(EXTRA_NEWS);
		titleView.setText(news.getTitle());
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			ReturnNewsDTO loaded;

			@Override
			public void doTask() throws JHException {
				NewsRequest request = new NewsRequest();
				// Only the id is sent; the service returns the full item, title included.
				request.newsId = news.getNewsId();
				try {
					NewsAnswer answer = GsonUtil.parseMessage(ContextDTO.getWebClient().requestGzip(
							HttpUtil.NEWS_CONTENT, GsonUtil.format(request)), NewsAnswer.class);
					if (answer == null || !answer.IsSuccess || answer.Data == null) {
						throw new JHException("no content for " + news.getNewsId());
					}
					loaded = answer.Data;
				} catch (ContextDTO.UnInitiateException e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				// The service's title replaces the one passed in, which covers callers that
				// supplied only an id and a title.
				titleView.setText(loaded.getTitle());
				contentView.setText(loaded.getContent());
			}

			@Override
			public void fail(String errorMessage) {
				Toast.makeText(NewsContentActivity.this, "获取内容失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	static class NewsRequest {
		String newsId;
	}

	static class NewsAnswer {
		boolean IsSuccess;
		ReturnNewsDTO Data;
	}
}
