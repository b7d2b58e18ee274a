/*
 * Builds a short toast from a custom layout that shows a gold amount as "+N". getInstance creates
 * a new toast on every call and stores it in a static field. setGoldNum returns the toast so calls
 * can chain, e.g. getInstance(ctx).setGoldNum(5).show() shows "+5".
 */
package com.jh.market.contact.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.market.R;

public class GoldToast extends Toast {

	private LayoutInflater inflater;
	private TextView goldnumTV;
	private static GoldToast goldToast;
	
	public GoldToast(Context context){
		super(context);
		inflater = LayoutInflater.from(context);
		initView();
	}
	
	public static GoldToast getInstance(Context mContext){
		goldToast = new GoldToast(mContext);
		return goldToast;
	}
	
	private void initView() {
		View layout = inflater.inflate(R.layout.cc_contact_ads_gold_toast, null);
		setView(layout);
		setDuration(Toast.LENGTH_SHORT);
		goldnumTV = (TextView) layout.findViewById(R.id.goldnum_tv);
	}
	
	public GoldToast setGoldNum(int goldnum){
		// Zero or a negative amount leaves the layout's own text unchanged.
		if(goldnum > 0) {
			goldnumTV.setText("+"+goldnum);
		}
		return this;
	}

}
