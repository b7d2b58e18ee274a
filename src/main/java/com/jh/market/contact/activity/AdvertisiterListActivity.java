/*
 * Lists the current user's stored chat messages of one scene type and opens the red-packet page of
 * a tapped message. The messages are queried from ContactDetailHelper, with emoji preloaded, in
 * the task's doTask. They are handed to the adapter in success. The scene type and title come from
 * the intent, falling back to Constants.SCENE_TYPE_AD and a fixed title.
 */
package com.jh.market.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.adapter.SimpleRowAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.Constants;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.StartActivityUtils;
import com.jh.exception.JHException;
import com.jh.market.R;

import java.util.List;

/**
 * The red-envelope scene's messages, newest last ("scene_type", "scene_name"); tapping one opens
 * its red-envelope page.
 */
public class AdvertisiterListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_activity_list);
		String extraScene = getIntent().getStringExtra(Constants.SCENE_TYPE);
		// A missing extra means the ad scene.
		final String sceneType = extraScene == null ? Constants.SCENE_TYPE_AD : extraScene;
		String sceneName = getIntent().getStringExtra(Constants.SCENE_NAME);
		((TextView) findViewById(R.id.tv_list_title)).setText(TextUtils.isEmpty(sceneName) ? "红包" : sceneName);
		final View empty = findViewById(R.id.tv_list_empty);
		final ListView listView = (ListView) findViewById(R.id.lv_list);
		final SimpleRowAdapter<ChatMsgEntity> adapter = new SimpleRowAdapter<ChatMsgEntity>(this) {
			@Override
			protected void bind(ChatMsgEntity item, ImageView head, TextView name, TextView sub) {
				head.setImageResource(R.drawable.cc_ic_red_packet);
				// Uses the spannable text when there is one, otherwise the raw message.
				name.setText(item.getSpannableString() != null ? item.getSpannableString() : item.getMessage());
				sub.setVisibility(View.VISIBLE);
				sub.setText(DateUtil.getChatMsgDate(null, item.getDate()));
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Builds the intent from the message id with the "notice" source. A null intent
				// means there is no page, and the tap does nothing.
				Intent intent = StartActivityUtils.getInstance()
						.getStartRedPacketInstent(adapter.getItem(position).getMsgid(), "notice");
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		excuteTask(new BaseTask() {
			// Set in doTask and read in success; this field carries the query result between the
			// two.
			List<ChatMsgEntity> messages;

			@Override
			public void doTask() throws JHException {
				messages = ContactDetailHelper.getInstance().querySceneChatMsg(ContextDTO.getCurrentUserId(), sceneType);
				FaceConversionUtil.preLoadEmoji(AdvertisiterListActivity.this, messages);
			}

			@Override
			public void success() {
				adapter.setItems(messages);
				// The empty view shows only when the query returned no rows.
				empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				// Scrolls to the last row, which is the newest message.
				listView.setSelection(adapter.getCount() - 1);
			}
		});
	}
}
