/*
 * Lists the app's service scenes and opens CustomerServiceListActivity for the scene that is
 * tapped. The scenes come from the intent's serialized list, or else from the stored scenes. The
 * app id comes from the intent, or else is the app's own, and it is passed on with the tapped
 * scene's type and name.
 */
package com.jh.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.common.app.application.AppSystem;
import com.jh.contact.adapter.SimpleRowAdapter;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.Constants;

import java.util.List;

/**
 * The app's service scenes ("scene_list", else the stored ones); tapping one opens its service list.
 */
public class CustomerServiceSceneActivity extends BaseActivity {

	/**
	 * Suppresses the warning raised by casting the serialized extra to a list of SceneDTO.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_activity_list);
		((TextView) findViewById(R.id.tv_list_title)).setText(R.string.cc_service_scenes);
		List<SceneDTO> scenes = (List<SceneDTO>) getIntent().getSerializableExtra(Constants.SCENE_LIST);
		if (scenes == null) {
			scenes = SceneDBHelper.getInstance().getAllScenes();
		}
		String extraAppId = getIntent().getStringExtra(Constants.APP_ID);
		final String appId = extraAppId == null ? AppSystem.getInstance().getAppId() : extraAppId;
		final SimpleRowAdapter<SceneDTO> adapter = new SimpleRowAdapter<SceneDTO>(this) {
			@Override
			protected void bind(SceneDTO item, ImageView head, TextView name, TextView sub) {
				head.setImageResource(R.drawable.cc_ic_service);
				// A scene without a name is shown under the general service-scenes title.
				name.setText(TextUtils.isEmpty(item.getSceneName()) ? getString(R.string.cc_service_scenes)
						: item.getSceneName());
			}
		};
		adapter.setItems(scenes);
		// Checked once against the list as given; this screen never reloads the scenes.
		findViewById(R.id.tv_list_empty).setVisibility(scenes.isEmpty() ? View.VISIBLE : View.GONE);
		ListView listView = (ListView) findViewById(R.id.lv_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SceneDTO scene = adapter.getItem(position);
				Intent intent = new Intent(CustomerServiceSceneActivity.this, CustomerServiceListActivity.class);
				intent.putExtra(Constants.SCENE_TYPE, scene.getSceneType());
				intent.putExtra(Constants.SCENE_NAME, scene.getSceneName());
				// The resolved app id is passed on, so the next screen does not fall back to its
				// own default.
				intent.putExtra(Constants.APP_ID, appId);
				startActivity(intent);
			}
		});
	}
}
