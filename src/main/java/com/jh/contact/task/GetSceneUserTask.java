/*
 * Posts a scene user request and turns the reply into display-ready contacts for the callback.
 * doTask serializes the GetUserInfosReq as the body, and for each returned contact copies the
 * request's scene type and app id onto it and replaces its name with the label from getUserName.
 * getUserName is static and is also used by the index and single-user tasks, so changing its rules
 * changes contact labels there as well. success hands over the contacts list filled in doTask.
 */
package com.jh.contact.task;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.ContactSceneDTO;
import com.jh.contact.domain.GetUserInfosReq;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获得场景下的用户
 */
public class GetSceneUserTask extends BaseTask{
	
	private ICallBack<List<ContactDTO>> callBack;
	private GetUserInfosReq getInfosReq;
	private String result;
	class RetDTO{
		List<ContactSceneDTO> Content;
	}
	List<ContactDTO> contacts = new ArrayList<ContactDTO>();
	private String sceneName;
	
	public GetSceneUserTask(GetUserInfosReq getInfosReq, String sceneName, ICallBack<List<ContactDTO>> callBack) {
		super();
		this.getInfosReq = getInfosReq;
		this.sceneName = sceneName;
		// A null scene name becomes empty here, so contacts with no name, display name or position
		// get an empty label rather than getUserName's default.
		if(this.sceneName==null){
			this.sceneName = "";
		}
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			result = client.request(HttpUtils.getSceneUserURL(), GsonUtil.format(getInfosReq));
			RetDTO reqResult = GsonUtil.parseMessage(result,
					RetDTO.class);
			if(reqResult!=null){
				if(reqResult.Content!=null){
					for (ContactSceneDTO contactScene : reqResult.Content) {
						ContactDTO contact = contactScene.getContactDTO();
						// The scene type is copied only when there is a request to copy it from.
						if(null != getInfosReq && contact != null){
							contact.setSceneType(getInfosReq.getSceneType());
						}
						contacts.add(contact);
						//重新设置姓名
						if(contact!=null){
							String name = getUserName(contact, sceneName);
							contact.setUserAppId(getInfosReq.getAppId());
							contact.setName(name);
						}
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
			callBack.success(contacts);
		}
		
	}
	/**
	 * Builds a label from name, display name and position: a non-empty display name wins over
	 * name, a non-empty position is prefixed in brackets, and the scene name is used only when all
	 * three are empty. E.g. name "Li", no display name, position "Sales" gives "[Sales] Li"; name
	 * "Li", display "Ann", no position gives "Ann".
	 */
	public static String getUserName(ContactDTO contact,String sceneName){
		String name = contact.getName();
		String dispalyName = contact.getDisplayName();
		String position = contact.getPosition();
		if(sceneName==null){
			sceneName = "客服";
		}
		boolean isNameEmpty = TextUtils.isEmpty(name);
		boolean isDisplayNameEmpty = TextUtils.isEmpty(dispalyName);
		boolean isPositionEmpty = TextUtils.isEmpty(position);
		if (isNameEmpty) {
			if (isDisplayNameEmpty) {
				if (isPositionEmpty) {
					// All three fields are empty, so the scene name is the only label left.
					name = sceneName;
				} else {
					name = "[" + position + "]";
				}
			} else if (isPositionEmpty) {
				name = dispalyName;
			} else {
				name = "[" + position + "] " + dispalyName;
			}
		} else if (isDisplayNameEmpty) {
			if (!isPositionEmpty) {
				name = "[" + position + "] " + name;
			}
		} else if (isPositionEmpty) {
			name = dispalyName;
		} else {
			name = "[" + position + "] " + dispalyName;
		}
		return name;
	}
	
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if(callBack != null){
			callBack.fail(null);
		}
	}
}
