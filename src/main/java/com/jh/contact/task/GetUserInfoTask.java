/*
 * Fetches profile data for a list of user ids and prepares every returned contact for display
 * before passing the list to the callback. doTask requests the ids with a 10-second connect
 * timeout and one retry, then parses the JSON array into contacts. Each contact is marked with the
 * contact scene type and the current app id, and blank or non-normal names are replaced with a
 * fixed placeholder.
 */
package com.jh.contact.task;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.util.Constants;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 获得用户信息对象
 */
public class GetUserInfoTask extends BaseTask{
	
	private ICallBack<List<ContactDTO>> callBack;
	private List<String> pUserIds;
	private String result;
	private List<ContactDTO> contacts;
	
	/**
	 * 获得用户信息对象
	 */ 
	public GetUserInfoTask(List<String> pUserIds,
			ICallBack<List<ContactDTO>> callBack) {
		super();
		this.pUserIds = pUserIds;
		this.callBack = callBack;
	}
	
	@Override
	public void doTask() throws JHException {
		try {
			// A null or empty id list skips the network and parses "[]", so the callback gets an
			// empty list instead of null.
			if(pUserIds!=null&&pUserIds.size()>0){
				JHHttpClient client = ContextDTO.getWebClient();
				client.setConnectTimeout(10*1000);
				client.setRetryTimes(1);
				// The ids are serialized as a JSON array inside an object, e.g. ids a and b give
				// {"userIds":["a","b"]}.
				String requestMsgInfo = "{\"userIds\":"+GsonUtil.format(pUserIds)+"}";
				result = client.request(HttpUtils.getUserInfosURL(), requestMsgInfo);
			}else{
				//不需要向服务器请求，直接传递空对象
				result = "[]";
			}
			contacts = GsonUtil.parseList(result, ContactDTO.class);
			// 防止姓名为空
			if(contacts != null){
				for (ContactDTO contact : contacts) {
					if(contact!=null){
						contact.setSceneType(Constants.SCENE_TYPE_CONTACT);
						contact.setUserAppId(AppSystem.getInstance().getAppId());
						String name = contact.getName();
						// A contact that is not normal gets the placeholder even if it has a real
						// name.
						if(TextUtils.isEmpty(name)||!contact.isNormal()){
							name = "手机网友";
						}
						contact.setName(name);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}
	@Override
	public void success() {
		if(callBack != null){
			callBack.success(contacts);
		}
	}
	@Override
	public void fail(String errorMessage) {
		if(callBack != null){
			callBack.fail(null);
		}
	}
}
