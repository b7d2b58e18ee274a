/*
 * Holds the rows of one conversation in a list it owns and builds each row from the
 * cc_chat_msg_item layout. Messages come in through notifyAddChatData, which re-sorts the whole
 * list by date, or through addItem, which appends and scrolls to the end. notifyDelData empties
 * the list. downloadSound fetches a remote voice or picture on ConcurrenceExcutor, records the
 * local path on the entity and redraws, and getView then prefers that path. getView chooses each
 * row's shape from the entity's type and from whether we sent it, and voice rows read AudioTool's
 * playing path, so their play and read marks change only when the list is redrawn.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.image.ImageLoader;
import com.jh.contact.R;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.exception.JHException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of a conversation, oldest first: text (with emoji), voice, picture and the square's
 * welcome row (type 50). A square's rows show who wrote them.
 */
public class ChatMsgAdapter extends BaseAdapter {
	private final Context context;
	private final String squareId;
	/**
	 * The backing list itself; getList hands out this same reference, so changes made through it
	 * show only after notifyDataSetChanged.
	 */
	private final List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
	private String sceneType;

	/**
	 * Oldest date first; the sorts below call getDate on every entity, so each one added needs a
	 * date.
	 */
	private static final Comparator<ChatMsgEntity> BY_DATE = new Comparator<ChatMsgEntity>() {
		@Override
		public int compare(ChatMsgEntity a, ChatMsgEntity b) {
			return a.getDate().compareTo(b.getDate());
		}
	};

	public ChatMsgAdapter(Context context, String squareId) {
		this.context = context;
		this.squareId = squareId;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<ChatMsgEntity> getList() {
		return list;
	}

	public ChatMsgEntity getItemChat(int position) {
		return list.get(position);
	}

	public void notifyAddChatData(ChatMsgEntity entity) {
		list.add(entity);
		// A full re-sort keeps history pages and late arrivals in date order, whatever order they
		// were added in.
		Collections.sort(list, BY_DATE);
		notifyDataSetChanged();
	}

	public void notifyAddChatData(List<ChatMsgEntity> entities) {
		list.addAll(entities);
		Collections.sort(list, BY_DATE);
		notifyDataSetChanged();
	}

	/**
	 * Appends without sorting, so the entity is expected to be the newest one, then scrolls the
	 * list view to the last row.
	 */
	public void addItem(ChatMsgEntity entity, ListView listView) {
		list.add(entity);
		notifyDataSetChanged();
		listView.setSelection(list.size() - 1);
	}

	public void notifyDelData() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Only redraws: voice labels take their play state from AudioTool in getView, so a redraw
	 * after playback ends brings back the play mark.
	 */
	public void stopAnim() {
		notifyDataSetChanged();
	}

	/** Fetches an incoming voice or picture into dirPath; the row then uses the local file. */
	public void downloadSound(final ChatMsgEntity entity, int flag, final String dirPath) {
		// Picture rows (type 3) use img when it is set; otherwise the message text holds the
		// address, as it does for voice rows in getView.
		final String url = entity.getType() == 3 && !TextUtils.isEmpty(entity.getImg()) ? entity.getImg()
				: entity.getMessage();
		// A value not starting with "http" (a local path, an empty string or null) is left alone,
		// and no task is queued.
		if (url == null || !url.startsWith("http")) {
			return;
		}
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				// The cache name joins the URL's hash in hex with its last path segment, so URLs
				// that end in the same file name still get different files, and a repeated call
				// reuses the file already there.
				File file = new File(dirPath, Integer.toHexString(url.hashCode()) + url.substring(url.lastIndexOf('/') + 1));
				if (!file.exists()) {
					// Streams in 8 KB chunks; on any failure the partial file is deleted, so a
					// later call cannot mistake it for a finished download, and the error is
					// passed on as a JHException.
					try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
						}
					} catch (Exception e) {
						file.delete();
						throw new JHException(e);
					}
				}
				// Reached only when the file already existed or has been fully written.
				entity.setLocalPath(file.getAbsolutePath());
			}

			@Override
			public void success() {
				// Redraws so that getView picks up the new local path.
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row views are recycled, so each branch below sets the visibility, text and listener of
		// every view it uses; leaving one out would show the state of an earlier row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cc_chat_msg_item, parent, false);
		}
		final ChatMsgEntity entity = list.get(position);
		TextView time = (TextView) convertView.findViewById(R.id.tv_sendtime);
		TextView welcome = (TextView) convertView.findViewById(R.id.tv_welcome);
		LinearLayout row = (LinearLayout) convertView.findViewById(R.id.ll_msg);
		time.setVisibility(entity.isShowTime() && entity.getDate() != null ? View.VISIBLE : View.GONE);
		if (entity.isShowTime() && entity.getDate() != null) {
			time.setText(DateUtil.getChatMsgDate(null, entity.getDate()));
		}
		// Type 50 is the square's welcome line: only the welcome text shows, and the bubble row is
		// hidden.
		if (entity.getType() == 50) {
			welcome.setVisibility(View.VISIBLE);
			welcome.setText(entity.getMessage());
			row.setVisibility(View.GONE);
			return convertView;
		}
		welcome.setVisibility(View.GONE);
		row.setVisibility(View.VISIBLE);
		boolean self = entity.isOurSelf();
		row.setGravity(self ? Gravity.RIGHT : Gravity.LEFT);
		ImageView headLeft = (ImageView) convertView.findViewById(R.id.iv_head_left);
		ImageView headRight = (ImageView) convertView.findViewById(R.id.iv_head_right);
		headLeft.setVisibility(self ? View.GONE : View.VISIBLE);
		headRight.setVisibility(self ? View.VISIBLE : View.GONE);
		ContactDTO contact = entity.getContactDTO();
		// Only incoming rows load a head picture from the contact's URL; on our own rows the
		// right-hand head keeps what the layout gives it.
		if (!self) {
			ImageLoader.load(context, headLeft, contact == null ? null : contact.getUrl(), R.drawable.cc_chat_head, 100, 100);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_username);
		// The sender's name shows only on incoming rows of a square chat (non-empty squareId) that
		// have a known contact.
		boolean showName = !self && !TextUtils.isEmpty(squareId) && contact != null;
		name.setVisibility(showName ? View.VISIBLE : View.GONE);
		if (showName) {
			name.setText(contact.getName());
		}
		TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
		content.setBackgroundResource(self ? R.color.cc_bubble_self : R.color.cc_bubble_other);
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_chatimage);
		// Clears any voice listener left on a recycled view; only the voice branch sets one again.
		content.setOnClickListener(null);
		content.setClickable(false);
		if (entity.getType() == 3) {
			content.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			// A downloaded copy comes first, then img, then the message text used as the address.
			String path = !TextUtils.isEmpty(entity.getLocalPath()) ? entity.getLocalPath()
					: !TextUtils.isEmpty(entity.getImg()) ? entity.getImg() : entity.getMessage();
			ImageLoader.load(context, image, path, R.drawable.cc_chat_image_default, 100, 100);
		} else if (entity.getType() == 2) {
			image.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			final String path = !TextUtils.isEmpty(entity.getLocalPath()) ? entity.getLocalPath() : entity.getMessage();
			// The row counts as playing when AudioTool's playing path is this same path.
			boolean playing = path != null && path.equals(AudioTool.getInstance().getPlayingPath());
			// For example, soundTime 5, not playing, incoming and unread gives "▶ 5''" followed by
			// a space and the unread string.
			String label = (playing ? "■ " : "▶ ") + entity.getSoundTime() + "''";
			if (!self && !entity.isRead()) {
				label += " " + context.getString(R.string.cc_unread);
			}
			content.setText(label);
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entity is marked read before the redraw below, so that redraw drops the
					// unread mark and refreshes the play mark together.
					entity.setRead(true);
					AudioTool.getInstance().playOrStop(path);
					notifyDataSetChanged();
				}
			});
		} else {
			image.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			String message = entity.getMessage();
			// The bracket test is a cheap filter for emoji tags such as "[大笑]"; the converted text
			// is cached on the entity, so later redraws skip the conversion.
			if (entity.getSpannableString() == null && message != null && message.contains("[")
					&& message.contains("]")) {
				// Rows made without one (square history, its cache) get their emoji here.
				entity.setSpannableString(FaceConversionUtil.getInstace().getExpressionString(context, message));
			}
			if (entity.getSpannableString() != null) {
				content.setText(entity.getSpannableString());
			} else {
				content.setText(entity.getMessage());
			}
		}
		return convertView;
	}
}
