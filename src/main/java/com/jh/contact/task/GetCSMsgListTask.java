/*
 * Loads the current user's recent contacts for the user's configured scene type on an
 * activity-bound background task and returns them through the callback.
 */
package com.jh.contact.task;

import android.content.Context;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.List;

public class GetCSMsgListTask extends BaseActivityTask {

	private Context mContext;
	private int userCode;
	private List<NewlyContactsDto> list;
	private ICallBack<List<NewlyContactsDto>> backResult;
	public GetCSMsgListTask(Context context, int userCode,
			ICallBack<List<NewlyContactsDto>> backResult) {
		// The context must be a BaseActivity; any other Context makes this cast throw when the
		// task is constructed.
		super((BaseActivity) context, null);
		mContext = context;
		this.userCode = userCode;
		this.backResult = backResult;
	}

	@Override
	public void doTask() throws JHException {
		try {
			// Created before any query, so the list handed to the callback is never null once
			// doTask has started.
			list = new ArrayList<NewlyContactsDto>();
			//添加客服聊天记录
			String sceneType = AdvertiseSetting.getInstance().getUserSceneType(ContextDTO.getCurrentUserId());
			List<NewlyContactsDto> contacts = NewlyContactsHelper.getInstance().query(ContextDTO.getCurrentUserId(), sceneType);
			// A null result from the query would make addAll throw and fail the task.
			list.addAll(contacts);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}

	@Override
	public void fail(String error) {
		super.fail(error);
		if(backResult != null){
			// On failure the callback still receives the list doTask was building rather than
			// null.
			backResult.fail(list);
		}
	}
	
	@Override
	public void success() {
			if(backResult != null){
				backResult.success(list);
		}
	}
}
