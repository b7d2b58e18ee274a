/*
 * Base adapter for lists whose rows all use cc_list_item. It keeps its own copy of the items and
 * inflates or recycles each row, and a subclass fills the picture and the two text views in bind.
 * setItems replaces the whole content and redraws.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.contact.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the chat component's simple lists (cc_list_item): a picture, a name and a line under it.
 */
public abstract class SimpleRowAdapter<T> extends BaseAdapter {
	private final Context context;
	private final List<T> items = new ArrayList<T>();

	public SimpleRowAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Copies into the adapter's own list, so later changes to the caller's list do not show here;
	 * null simply empties the adapter.
	 */
	public void setItems(List<T> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cc_list_item, parent, false);
		}
		bind(items.get(position), (ImageView) convertView.findViewById(R.id.iv_item_head),
				(TextView) convertView.findViewById(R.id.tv_item_name),
				(TextView) convertView.findViewById(R.id.tv_item_sub));
		return convertView;
	}

	/**
	 * Called for every row shown, recycled ones included, so an implementation must set all three
	 * views each time.
	 */
	protected abstract void bind(T item, ImageView head, TextView name, TextView sub);
}
