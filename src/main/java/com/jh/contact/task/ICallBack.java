package com.jh.contact.task;

/**
 * Result of a task, delivered on the main thread; the value may be null.
 */
public interface ICallBack<T> {
	/**
	 * fail gets a value of the same type, which may also be null.
	 */
	void success(T t);

	void fail(T t);
}
