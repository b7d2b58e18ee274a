package com.jh.common.location;

/**
 * Receives the position fixes LocationService delivers (on the main thread).
 */
public interface JHLocationListener {
	/**
	 * Called on the main looper; with several providers it may be called once per provider.
	 */
	void onLocationChanged(LocationInfo location);
}
