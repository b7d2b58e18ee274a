/*
 * Lists the current user's squares and opens the square chat for the one that is tapped. The
 * stored squares are shown first. GetAllSqareTask then fetches the server's list, which is tagged
 * with the user id, replaces the stored squares and is shown. If the fetch fails, the stored list
 * stays on screen.
 */
package com.jh.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.adapter.SimpleRowAdapter;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.model.db.SquareDBHelper;
import com.jh.contact.task.GetAllSqareTask;
import com.jh.contact.task.ICallBack;

import java.util.List;

/**
 * The user's squares: the stored ones at once, then the server's (which replace them); tapping
 * one opens its chat.
 */
public class SquareListActivity extends BaseActivity {
	private SimpleRowAdapter<SquareDTO> adapter;
	private View empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_activity_list);
		((TextView) findViewById(R.id.tv_list_title)).setText(R.string.cc_square_list);
		empty = findViewById(R.id.tv_list_empty);
		ListView listView = (ListView) findViewById(R.id.lv_list);
		adapter = new SimpleRowAdapter<SquareDTO>(this) {
			@Override
			protected void bind(SquareDTO item, ImageView head, TextView name, TextView sub) {
				head.setImageResource(R.drawable.cc_ic_square);
				name.setText(item.getSquareName());
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SquareDTO square = adapter.getItem(position);
				ContactDetailActivity.startActivity(SquareListActivity.this, square.getSquareId(), square.getSquareName());
			}
		});
		final String userId = ContextDTO.getCurrentUserId();
		show(SquareDBHelper.getInstance().getAllSquare(userId));
		excuteTask(new GetAllSqareTask(AppSystem.getInstance().getAppId(), userId, new ICallBack<List<SquareDTO>>() {
			@Override
			public void success(List<SquareDTO> squares) {
				// Each square is tagged with the user id before it is stored, so
				// getAllSquare(userId) finds them next time.
				for (SquareDTO square : squares) {
					square.setUserId(userId);
				}
				// Deleting first makes the server's list replace the stored one instead of adding
				// duplicates.
				SquareDBHelper.getInstance().delAll(userId);
				SquareDBHelper.getInstance().addAllSquare(squares);
				show(squares);
			}

			@Override
			public void fail(List<SquareDTO> squares) {
			}
		}));
	}

	private void show(List<SquareDTO> squares) {
		adapter.setItems(squares);
		// The empty text follows the adapter's count, so it updates on each call, for the stored
		// list and again for the server's.
		empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
