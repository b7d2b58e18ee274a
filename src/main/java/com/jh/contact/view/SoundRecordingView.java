package com.jh.contact.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.contact.R;
import com.jh.util.GUID;

import java.io.File;

/**
 * The overlay shown while a voice message is recorded; it records with MediaRecorder into the
 * chat's sound folder.
 */
public class SoundRecordingView extends RelativeLayout {

	/** Hint updates from the input bar: 1 slide up to cancel, 2 release to cancel. */
	public interface CallMess {
		void Call(int type);
	}

	private final TextView hint;
	private ContactDetailView contactDetailView;
	private MediaRecorder recorder;
	private String audioPath;
	private long startTime;
	private long seconds;

	private final CallMess callMess = new CallMess() {
		@Override
		public void Call(int type) {
			// Any type other than 2 shows the slide-to-cancel hint.
			hint.setText(type == 2 ? R.string.cc_release_cancel : R.string.cc_slide_cancel);
		}
	};

	public SoundRecordingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.cc_sound_recording_view, this);
		hint = (TextView) findViewById(R.id.tv_recording_hint);
	}

	public void setContactDetailView(ContactDetailView contactDetailView) {
		this.contactDetailView = contactDetailView;
	}

	public CallMess getCallMess() {
		return callMess;
	}

	/** The folder that keeps recorded and downloaded voice and picture files. */
	public static String getSoundPath(Context context) {
		File dir = new File(context.getFilesDir(), "sound");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public void startAudio() {
		// A recording still running is stopped first, so only one recorder holds the microphone.
		stopAudio();
		hint.setText(R.string.cc_slide_cancel);
		// Each recording gets a new file name. On failure below, audioPath still names this file
		// and seconds stays 0.
		audioPath = getSoundPath(getContext()) + GUID.getGUID() + ".amr";
		seconds = 0;
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(audioPath);
			recorder.prepare();
			recorder.start();
			startTime = SystemClock.elapsedRealtime();
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	public void stopAudio() {
		if (recorder == null) {
			return;
		}
		// Truncated to whole seconds, so 2.9 s counts as 2.
		seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopping right after the start leaves no valid file
			seconds = 0;
		}
		release();
	}

	/**
	 * Setting recorder to null makes a later stopAudio do nothing.
	 */
	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/** The length of the last recording in whole seconds. */
	public long getMillionSeconds() {
		return seconds;
	}

	public String getAudioPath() {
		return audioPath;
	}
}
