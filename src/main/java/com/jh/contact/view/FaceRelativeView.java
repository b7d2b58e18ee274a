/*
 * Inflates the chat input bar and sends its output two ways. Finished text and picture messages go
 * out as ChatMsgEntity objects through SendMessCall. Hold-to-talk gestures are reported as numeric
 * codes to ContactDetailView. Buttons switch between the text field, the hold-to-talk button and
 * the emoji panel. Emoji pages come from FaceConversionUtil and are shown one at a time through
 * shownPage, which both the grid adapter and its click listener read. Call setSendMessCall and
 * setContactDetailView before the user can send or press to talk, because the handlers call those
 * fields directly.
 */
package com.jh.contact.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jh.contact.R;
import com.jh.contact.domain.ChatEmoji;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.util.Constants;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.PhotoSubmitManager;
import com.jh.util.DensityUtil;
import com.jh.util.GUID;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen's input bar: text with emoji from the picker pages, pictures from the gallery or
 * the camera, and hold-to-talk voice (at most a minute; sliding up cancels).
 */
public class FaceRelativeView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Receives the messages the bar builds; this class only calls the single-entity overload.
	 */
	public interface SendMessCall {
		void msgCall(ChatMsgEntity chatEntity);

		void msgCall(List<ChatMsgEntity> chatEntitys);
	}

	/**
	 * Hold-to-talk limit in milliseconds. When it passes, the timeOut runnable ends the press even
	 * if the finger is still down.
	 */
	private static final long MAX_RECORD_MILLIS = 60 * 1000;
	private final EditText input;
	private final Button voiceToggle, pressTalk, face, picture, send;
	private final View facePanel;
	private final GridView faceGrid;
	private final LinearLayout facePages;
	private final int cancelDistance;
	/**
	 * Bound to the main looper, so the timeout runs on the UI thread, where the views and timedOut
	 * are also touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SendMessCall sendMessCall;
	private ContactDetailView contactDetailView;
	/**
	 * The emoji of the page shown in the grid; showFacePage replaces the list rather than changing
	 * it. It starts empty, so the grid shows nothing until the panel is first opened.
	 */
	private List<ChatEmoji> shownPage = new ArrayList<ChatEmoji>();
	/**
	 * Set by the timeout and cleared on each new press. Once set, the later move and release
	 * events of that press report nothing.
	 */
	private boolean timedOut;

	private final Runnable timeOut = new Runnable() {
		@Override
		public void run() {
			timedOut = true;
			// Code 3 reports that the limit was reached; the button text is not reset here,
			// callTimeOut does that.
			contactDetailView.CallinputAudioType(3);
		}
	};

	public FaceRelativeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.cc_face_relative_view, this);
		input = (EditText) findViewById(R.id.et_sendmessage);
		voiceToggle = (Button) findViewById(R.id.btn_voice_toggle);
		pressTalk = (Button) findViewById(R.id.btn_press_talk);
		face = (Button) findViewById(R.id.btn_face);
		picture = (Button) findViewById(R.id.btn_picture);
		send = (Button) findViewById(R.id.btn_send);
		facePanel = findViewById(R.id.ll_facechoose);
		faceGrid = (GridView) findViewById(R.id.gv_face);
		facePages = (LinearLayout) findViewById(R.id.ll_face_pages);
		// The finger must slide 50 dp above the top of the talk button to cancel. For example, at
		// density 2 that is 100 px, so a getY() below -100 counts as cancel.
		cancelDistance = DensityUtil.dip2px(context, 50);
		voiceToggle.setOnClickListener(this);
		face.setOnClickListener(this);
		picture.setOnClickListener(this);
		send.setOnClickListener(this);
		pressTalk.setOnTouchListener(talkListener);
		faceGrid.setAdapter(faceAdapter);
		faceGrid.setOnItemClickListener(faceClick);
	}

	public void setSendMessCall(SendMessCall sendMessCall) {
		this.sendMessCall = sendMessCall;
	}

	public void setContactDetailView(ContactDetailView contactDetailView) {
		this.contactDetailView = contactDetailView;
	}

	public View getSendAudio() {
		return pressTalk;
	}

	public View getRelativeFaceeImage() {
		return face;
	}

	public View getRelativeSend() {
		return send;
	}

	/** The recording reached its longest length and was sent: the button is back to rest. */
	public void callTimeOut() {
		pressTalk.setText(R.string.cc_press_talk);
	}

	public void hideFaceAndKeyboard() {
		facePanel.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		// Text that is only whitespace is not sent; otherwise the untrimmed text goes out as a
		// type 1 message and the field is cleared.
		if (v == send) {
			String text = input.getText().toString();
			if (TextUtils.isEmpty(text.trim())) {
				return;
			}
			ChatMsgEntity entity = ownMessage(1, text);
			input.setText("");
			sendMessCall.msgCall(entity);
		} else if (v == face) {
			// Read before hideFaceAndKeyboard hides the panel, so a second tap on the face button
			// closes the panel instead of reopening it.
			boolean show = facePanel.getVisibility() != View.VISIBLE;
			showTextInput();
			hideFaceAndKeyboard();
			if (show) {
				// The panel always reopens at the first page.
				showFacePage(0);
				facePanel.setVisibility(View.VISIBLE);
			}
		} else if (v == voiceToggle) {
			hideFaceAndKeyboard();
			if (pressTalk.getVisibility() == View.VISIBLE) {
				showTextInput();
			} else {
				input.setVisibility(View.GONE);
				pressTalk.setVisibility(View.VISIBLE);
				voiceToggle.setText(R.string.cc_keyboard);
			}
		} else if (v == picture) {
			hideFaceAndKeyboard();
			choosePicture();
		}
	}

	private void showTextInput() {
		pressTalk.setVisibility(View.GONE);
		input.setVisibility(View.VISIBLE);
		voiceToggle.setText(R.string.cc_voice);
	}

	private ChatMsgEntity ownMessage(int type, String message) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setType(type);
		entity.setMessage(message);
		entity.setOurSelf(true);
		entity.setRead(true);
		entity.setComMeg(0);
		return entity;
	}

	private void choosePicture() {
		// The view's context must be an Activity, because the pick or capture result returns to
		// that activity.
		final Activity activity = (Activity) getContext();
		final PhotoSubmitManager.PicCallBack picCallBack = new PhotoSubmitManager.PicCallBack() {
			@Override
			public void callBack(String path, Bitmap picBitmap) {
				// The returned path is used both as the message text and as the local path of a
				// type 3 message.
				ChatMsgEntity entity = ownMessage(3, path);
				entity.setLocalPath(path);
				sendMessCall.msgCall(entity);
			}
		};
		String[] items = { getContext().getString(R.string.cc_gallery), getContext().getString(R.string.cc_camera) };
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PhotoSubmitManager manager = PhotoSubmitManager.getInstance(activity);
				if (which == 0) {
					manager.setPicCallBack(picCallBack, null);
					activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PhotoSubmitManager.RESULT_LOAD_IMAGE);
				} else {
					// Camera output goes to a new GUID-named file in the photo cache. Its folder
					// is created first, and its path is registered with PhotoSubmitManager before
					// the camera starts.
					File photo = new File(Constants.STORAGE_PATH_CACHE_PHOTO_IMAGE, GUID.getGUID() + ".jpg");
					photo.getParentFile().mkdirs();
					manager.setPicCallBack(picCallBack, photo.getAbsolutePath());
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
					activity.startActivityForResult(camera, PhotoSubmitManager.RESULT_LOAD_CAMERA);
				}
			}
		}).show();
	}

	private void showFacePage(final int page) {
		List<List<ChatEmoji>> pages = FaceConversionUtil.getInstace().emojiLists;
		// The page buttons are rebuilt only when the page count has changed, so switching pages
		// reuses them.
		if (facePages.getChildCount() != pages.size()) {
			facePages.removeAllViews();
			for (int i = 0; i < pages.size(); i++) {
				final int index = i;
				Button button = new Button(getContext());
				button.setText(String.valueOf(i + 1));
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showFacePage(index);
					}
				});
				facePages.addView(button);
			}
		}
		// A page index out of range shows an empty grid; for example, page 0 when no emoji pages
		// are loaded.
		shownPage = page < pages.size() ? pages.get(page) : new ArrayList<ChatEmoji>();
		for (int i = 0; i < facePages.getChildCount(); i++) {
			// The button of the current page is disabled to mark it.
			facePages.getChildAt(i).setEnabled(i != page);
		}
		faceAdapter.notifyDataSetChanged();
	}

	private final BaseAdapter faceAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return shownPage.size();
		}

		@Override
		public Object getItem(int position) {
			return shownPage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) (convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.cc_face_item, parent, false));
			int id = shownPage.get(position).getId();
			// An id of 0 marks a blank cell. Clearing the drawable stops a recycled view from
			// showing an old emoji.
			if (id != 0) {
				view.setImageResource(id);
			} else {
				view.setImageDrawable(null);
			}
			return view;
		}
	};

	private final AdapterView.OnItemClickListener faceClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ChatEmoji emoji = shownPage.get(position);
			Editable text = input.getText();
			// With no selection, getSelectionEnd returns -1, so the insert or delete happens at
			// the end of the text.
			int end = input.getSelectionEnd() < 0 ? text.length() : input.getSelectionEnd();
			if (emoji.getId() == R.drawable.cc_delete_button) {
				if (end == 0) {
					return;
				}
				int start = end - 1;
				// Deletes a whole emoji code when the text before the cursor ends in ']' and the
				// span from the last '[' is a key in the emoji map. For example, with "hi[smile]"
				// and "[smile]" in the map, one tap removes all seven characters. Otherwise only
				// one character is deleted.
				int open = text.toString().lastIndexOf('[', end - 1);
				if (text.charAt(end - 1) == ']' && open >= 0 && FaceConversionUtil.getInstace().getEmojiMap()
						.containsKey(text.subSequence(open, end).toString())) {
					start = open;
				}
				text.delete(start, end);
			} else if (!TextUtils.isEmpty(emoji.getCharacter())) {
				// Inserts, at the cursor, whatever getExpressionString builds for the emoji's
				// character string.
				text.insert(end, FaceConversionUtil.getInstace().getExpressionString(getContext(),
						emoji.getCharacter()));
			}
		}
	};

	private final OnTouchListener talkListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				timedOut = false;
				pressTalk.setText(R.string.cc_release_send);
				// Code 1 starts the recording, and the timeout is armed at the same moment.
				contactDetailView.CallinputAudioType(1);
				handler.postDelayed(timeOut, MAX_RECORD_MILLIS);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!timedOut) {
					// On every move event, reports 2 while the finger is more than cancelDistance
					// above the button's top, and 1 otherwise.
					contactDetailView.CallMess(event.getY() < -cancelDistance ? 2 : 1);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Disarms the timeout so it cannot fire during the next press.
				handler.removeCallbacks(timeOut);
				pressTalk.setText(R.string.cc_press_talk);
				if (!timedOut) {
					// A release at or below the threshold sends (code 2). A release above it, or a
					// cancelled gesture, reports code 4.
					boolean send = event.getAction() == MotionEvent.ACTION_UP && event.getY() >= -cancelDistance;
					contactDetailView.CallinputAudioType(send ? 2 : 4);
				}
				break;
			}
			// Consumes every event so the button keeps receiving the whole gesture.
			return true;
		}
	};
}
