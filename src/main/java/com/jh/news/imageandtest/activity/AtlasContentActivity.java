package com.jh.news.imageandtest.activity;

import android.content.Context;
import android.content.Intent;

import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.model.ReturnNewsDTO;

/**
 * Shows an atlas (picture-set) news item: its title and the text the news service gives for it.
 */
public class AtlasContentActivity extends NewsContentActivity {

	/** The intent for the atlas newsId; news, when not null, is the item already at hand. */
	public static Intent getIntent(Context context, String newsId, String newsTitle, ReturnNewsDTO news) {
		// Without an item at hand, one is built from id and title alone; that title shows until
		// the service's content arrives.
		if (news == null) {
			news = new ReturnNewsDTO();
			news.setNewsId(newsId);
			news.setTitle(newsTitle);
		}
		return new Intent(context, AtlasContentActivity.class).putExtra(EXTRA_NEWS, news);
	}
}
