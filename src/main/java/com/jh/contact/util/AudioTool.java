/*
 * Wraps one MediaPlayer that is created for each play and released on stop, on finish or on
 * failure, with playingPath naming what it plays. Each stop and each successful start calls the
 * registered IAudioCallBack.
 */
package com.jh.contact.util;

import android.media.MediaPlayer;

import com.jh.contact.service.IAudioCallBack;

/**
 * Plays one voice message at a time; its one callback hears of every start and stop.
 */
public class AudioTool {
	private static AudioTool instance;
	private MediaPlayer player;
	private String playingPath;
	private IAudioCallBack audioCallBack;

	private AudioTool() {
	}

	public static synchronized AudioTool getInstance() {
		if (instance == null) {
			instance = new AudioTool();
		}
		return instance;
	}

	public void setAudioCallBack(IAudioCallBack audioCallBack) {
		this.audioCallBack = audioCallBack;
	}

	public String getPlayingPath() {
		return playingPath;
	}

	/** Plays the file or URL; tapping the one that is playing stops it. */
	public void playOrStop(String path) {
		// Computed before stopping, because stopPlayRecord clears playingPath; tapping the playing
		// path therefore only stops it.
		boolean same = path != null && path.equals(playingPath);
		stopPlayRecord();
		if (same || path == null) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayRecord();
				}
			});
			// prepare blocks until the source is ready, and playingPath is set only after start
			// succeeds.
			player.prepare();
			player.start();
			playingPath = path;
			notifyCallBack();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlayRecord();
		}
	}

	public void stopPlayRecord() {
		if (player == null) {
			return;
		}
		try {
			player.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		player.release();
		player = null;
		playingPath = null;
		notifyCallBack();
	}

	private void notifyCallBack() {
		if (audioCallBack != null) {
			audioCallBack.startOrStop();
		}
	}
}
