/*
 * Looks up the service contact assigned to the logged-in user and stores its details in
 * AdvertiseSetting. doTask sends the app id and current user id, scans the reply for the first
 * contact whose user id equals the current user id, labels it, and saves its name, head image URL
 * and scene type under that user id. If a list arrives but holds no match, the saved scene type is
 * set to an empty string. The match is kept in service and passed to the callback in success,
 * which gets null when nothing matched.
 */
package com.jh.contact.task;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.ContactSceneDTO;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

public class GetSingleSceneUserTask extends BaseTask{

	private ICallBack<ContactDTO> callBack;
	private String result;
	class RetDTO{
		List<ContactSceneDTO> Content;
	}
	RetDTO reqResult = null;
	private ContactDTO service = null;
	
	/**
	 * 获得当前登录用户对应的客服信息
	 */ 
	public GetSingleSceneUserTask(ICallBack<ContactDTO> callBack) {
		super();
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		AdvertiseSetting setting = AdvertiseSetting.getInstance();
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			String AppId = AppSystem.getInstance().getAppId();
			String requestMsgInfo = "{\"appId\":\"" + AppId + "\",\"userId\":\""+ContextDTO.getCurrentUserId()+"\"}";
			result = client.request(HttpUtils.getSingleUserSceneInfoURL(), requestMsgInfo);
			reqResult = GsonUtil.parseMessage(result,
					RetDTO.class);
			if(reqResult!=null){
				// When the reply has no Content list, no setting is changed at all.
				if(reqResult.Content!=null){
					boolean hasChangeUserScenetype = false;
					String loginUserId = ContextDTO.getCurrentUserId();
					for (ContactSceneDTO contactScene : reqResult.Content) {
						ContactDTO contact = contactScene.getContactDTO();
						// Null contacts are skipped, and with no logged-in user every entry is
						// skipped, which leads to the scene type being cleared below.
						if(contact==null||TextUtils.isEmpty(loginUserId)||!loginUserId.equals(contact.getUserid())){
							continue;
						}
						service = contact;
						hasChangeUserScenetype = true;
						//重新设置姓名
						String name = GetSceneUserTask.getUserName(contact, "客服");
						//头像
						String headurl = contact.getUrl();
						contact.setName(name);
						contact.setUrl(headurl);
						contact.setUserAppId(AppSystem.getInstance().getAppId());
						//存储客服信息
						setting.setServiceName(loginUserId, name);
						setting.setServiceHead(loginUserId, headurl);
						setting.setUserSceneType(loginUserId , contact.getSceneType());
						// Stops at the first match, so later entries for the same user are
						// ignored.
						break;
					}
					if(!hasChangeUserScenetype){
						setting.setUserSceneType(loginUserId , "");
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
		super.success();
		if(callBack != null){
			callBack.success(service);
		}
		
	}
	
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if(callBack != null){
			callBack.fail(null);
		}
	}
}
