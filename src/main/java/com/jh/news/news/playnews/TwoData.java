package com.jh.news.news.playnews;

/**
 * Two values kept together.
 */
public class TwoData<T, K> {

	/**
	 * Public and not copied: both values are shared with whoever made the pair.
	 */
	public T t;
	public K k;

	public TwoData(T t, K k) {
		this.t = t;
		this.k = k;
	}
}
