/*
 * Callback contract for components that handle the back key themselves.
 */
package com.jh.contact.service;

public interface IOnBackPressed {
	/**
	 * 处理回退键事件.
	 */
	void onBackPressed();
}
