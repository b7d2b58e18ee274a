/*
 * Refreshes the logged-in user's cached status and visitor profile by queuing two more tasks on
 * ConcurrenceExcutor. The first, GetSingleSceneUserTask, leads to a status code stored in
 * AdvertiseSetting under the current user id. The second, GetUserInfoTask for the current user
 * alone, stores the visitor's name and head image URL. doTask only queues them, so the stored
 * values appear later, when those tasks report back.
 */
package com.jh.contact.task;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.List;

public class GetUserStatusTask extends BaseTask {
	private Context mContext = AppSystem.getInstance().getContext();

	
	@Override
	public void doTask() throws JHException {
		// 初始化用户-客服关系
		ConcurrenceExcutor.getInstance().appendTask(new GetSingleSceneUserTask(new ICallBack<ContactDTO>(){

			@Override
			public void success(ContactDTO contactDTO) {
				setUserCode(mContext, contactDTO);
			}
			@Override
			public void fail(ContactDTO contactDTO) {
				setUserCode(mContext, contactDTO);
			}
			private void setUserCode(Context context, ContactDTO contactDTO) {
				// Code 2 means a service contact was found, 3 means none with a logged-in user,
				// and 4 means none without a login. GetSingleSceneUserTask's fail always passes
				// null, so a failure yields only 3 or 4.
				int code = 4;
				if(contactDTO!=null){
					//有客服
					code = 2;
					//保存对应的客服访客场景
					setting.setUserSceneType(ContextDTO.getCurrentUserId(), contactDTO.getSceneType());
				}else{
					if(ILoginService.getIntance().isUserLogin()){
						//没有客服登陆
						code = 3;
					}else{
						//没有客服未登陆
						code = 4;
					}
				}
				setting.setUserStatusCode(ContextDTO.getCurrentUserId(), code);
			}
		}));
		// 初始化用户-访客信息
		final String currentUserId = ContextDTO.getCurrentUserId();
		if(!TextUtils.isEmpty(currentUserId)){
			List<String> pUserIds = new ArrayList<String>();
			pUserIds.add(currentUserId);
			ConcurrenceExcutor.getInstance().appendTask(new GetUserInfoTask(pUserIds, new ICallBack<List<ContactDTO>>(){

				@Override
				public void success(List<ContactDTO> t) {
					// Only the first contact is used, since the request carries just the current
					// id.
					if(t!=null&&t.size()>0){
						ContactDTO contactDTO = t.get(0);
						//重新设置姓名
						String name = contactDTO.getName();
						if(TextUtils.isEmpty(name)||!contactDTO.isNormal()){
							name = "手机网友";
						}
						//姓名和头像
						setting.setVisitorName(currentUserId, name);
						setting.setVisitorHead(currentUserId, contactDTO.getUrl());
					}
				}

				@Override
				public void fail(List<ContactDTO> t) {
					
				}
			}));
		}
		
		
	}
	/**
	 * Initialized during construction, before doTask runs, so the anonymous callbacks above can
	 * already use it.
	 */
	AdvertiseSetting setting = AdvertiseSetting.getInstance();
}
