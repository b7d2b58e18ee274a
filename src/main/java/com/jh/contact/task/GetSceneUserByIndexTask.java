/*
 * Fetches the contacts of a scene chosen by a numeric index and hands them to the caller's
 * callback. doTask posts the current app id and the index as a hand-built JSON body, parses the
 * reply's Content list and fills contacts, labelling each entry through
 * GetSceneUserTask.getUserName and stamping the app id on it. success then passes that same list
 * on, so it is only meaningful after doTask has run.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.ContactSceneDTO;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据index获取场景下的用户
 */
public class GetSceneUserByIndexTask extends BaseTask{
	
	private ICallBack<List<ContactDTO>> callBack;
	private int index;
	private String result;
	class RetDTO{
		List<ContactSceneDTO> Content;
	}
	List<ContactDTO> contacts = new ArrayList<ContactDTO>();
	private String sceneName;
	
	public GetSceneUserByIndexTask(int index,String sceneName,
			ICallBack<List<ContactDTO>> callBack) {
		super();
		this.callBack = callBack;
		this.index = index;
		this.sceneName = sceneName;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			String AppId = AppSystem.getInstance().getAppId();
			// The app id is quoted inside the JSON text, while index goes in unquoted as a number,
			// e.g. index 3 gives "index":3.
			String requestMsgInfo = "{\"appId\":\"" + AppId + "\",\"index\":"+index+"}";
			result = client.request(HttpUtils.getSceneUsersByIndexURL(), requestMsgInfo);
			RetDTO reqResult = GsonUtil.parseMessage(result,
					RetDTO.class);
			if(reqResult!=null){
				if(reqResult.Content!=null){
					for (ContactSceneDTO contactScene : reqResult.Content) {
						ContactDTO contact = contactScene.getContactDTO();
						// The entry is added before the null check, so a reply item without a
						// contact still takes a slot in the list.
						contacts.add(contact);
						//重新设置姓名
						if(contact!=null){
							// A null scene name falls back to getUserName's default label.
							String name = GetSceneUserTask.getUserName(contact, sceneName);
							contact.setUserAppId(AppSystem.getInstance().getAppId());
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
	
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if(callBack != null){
			// The callback receives null rather than the error message.
			callBack.fail(null);
		}
	}
}
