/*
 * A news item passed between screens as a Serializable intent extra and filled from the news
 * service's JSON: its id, title and text.
 */
package com.jh.news.news.model;

import java.io.Serializable;

/**
 * A news item: id, title, text.
 */
public class ReturnNewsDTO implements Serializable {

	private String newsId;
	private String title;
	private String content;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
