/*
 * Lists the service users of one scene and opens a chat with the user who is tapped. The scene
 * type and name come from the intent, or from the first stored scene when the type is missing. The
 * app id falls back to the app's own. GetSceneUserTask fetches the users, and both of its outcomes
 * go through show, which hides the progress and shows the empty text when nothing is listed.
 */
package com.jh.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.common.app.application.AppSystem;
import com.jh.common.image.ImageLoader;
import com.jh.contact.adapter.SimpleRowAdapter;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.GetUserInfosReq;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.task.GetSceneUserTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.Constants;

import java.util.List;

/**
 * The service users of a scene ("scene_type", "scene_name", "app_id"; without them the app's
 * stored scene); tapping one opens the chat with them.
 */
public class CustomerServiceListActivity extends BaseActivity {
	private SimpleRowAdapter<ContactDTO> adapter;
	private View progress, empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_activity_list);
		String sceneType = getIntent().getStringExtra(Constants.SCENE_TYPE);
		String sceneName = getIntent().getStringExtra(Constants.SCENE_NAME);
		String appId = getIntent().getStringExtra(Constants.APP_ID);
		// Only a missing type triggers the fallback, and the first stored scene then also replaces
		// any name that was given.
		if (sceneType == null) {
			List<SceneDTO> scenes = SceneDBHelper.getInstance().getAllScenes();
			if (!scenes.isEmpty()) {
				sceneType = scenes.get(0).getSceneType();
				sceneName = scenes.get(0).getSceneName();
			}
		}
		if (appId == null) {
			appId = AppSystem.getInstance().getAppId();
		}
		((TextView) findViewById(R.id.tv_list_title))
				.setText(TextUtils.isEmpty(sceneName) ? getString(R.string.cc_service_scenes) : sceneName);
		progress = findViewById(R.id.pb_list);
		empty = findViewById(R.id.tv_list_empty);
		ListView listView = (ListView) findViewById(R.id.lv_list);
		adapter = new SimpleRowAdapter<ContactDTO>(this) {
			@Override
			protected void bind(ContactDTO item, ImageView head, TextView name, TextView sub) {
				ImageLoader.load(CustomerServiceListActivity.this, head, item.getUrl(), R.drawable.cc_chat_head, 100, 100);
				name.setText(item.getName());
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactDTO c = adapter.getItem(position);
				// The user's own scene type is passed on, so the chat filters its messages by that
				// scene.
				ContactDetailActivity.startActivity(CustomerServiceListActivity.this, c.getUserid(), c.getUserAppId(),
						c.getName(), c.getUrl(), c.getSceneType());
			}
		});
		// With no scene given and none stored, nothing is fetched and only the empty text shows.
		if (sceneType == null) {
			empty.setVisibility(View.VISIBLE);
			return;
		}
		GetUserInfosReq req = new GetUserInfosReq();
		req.setAppId(appId);
		req.setSceneType(sceneType);
		progress.setVisibility(View.VISIBLE);
		excuteTask(new GetSceneUserTask(req, sceneName, new ICallBack<List<ContactDTO>>() {
			@Override
			public void success(List<ContactDTO> users) {
				show(users);
			}

			@Override
			public void fail(List<ContactDTO> users) {
				// A failure shows an empty list rather than any users handed to fail.
				show(null);
			}
		}));
	}

	private void show(List<ContactDTO> users) {
		progress.setVisibility(View.GONE);
		adapter.setItems(users);
		// Visibility follows the adapter's count after setItems, not the list that was passed in.
		empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
