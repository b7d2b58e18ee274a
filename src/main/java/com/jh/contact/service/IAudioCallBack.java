package com.jh.contact.service;

/**
 * Told by AudioTool whenever voice playback starts or stops.
 */
public interface IAudioCallBack {
	/**
	 * Called after the change; AudioTool.getPlayingPath() is null when playback stopped.
	 */
	void startOrStop();
}
