/*
 * Downloads every scene user of the running app and saves them as contacts of the current user.
 * Each reply entry yields a ContactDTO. Its display name is recomputed by
 * GetSceneUserTask.getUserName and its app id is set to the running app. The whole list is written
 * in one insertAll call, and no callback is notified.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.ContactSceneDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class GetAllSceneUserTask extends BaseTask {

	private String result;

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			result = client.request(HttpUtils.getAllSceneUserURL(),
					"{\"appId\":\"" + AppSystem.getInstance().getAppId() + "\"" + "}");
			RetDTO reqResult = GsonUtil.parseMessage(result, RetDTO.class);
			List<ContactDTO> contacts = new ArrayList<ContactDTO>();
			if(reqResult != null && reqResult.Content != null){
				for(ContactSceneDTO contactScene:reqResult.Content){
					ContactDTO contact = contactScene.getContactDTO();
					contacts.add(contact);
					if(contact != null){
						// The name is derived from the contact and its scene name; the icon URL is
						// written back unchanged.
						String name = GetSceneUserTask.getUserName(contact,contact.getSceneName());
						String userIconPath = contact.getUrl();
						contact.setName(name);
						contact.setUrl(userIconPath);
						contact.setUserAppId(AppSystem.getInstance().getAppId());
					}
				}
				// Reached only when the reply had content, so an empty or unparsable reply writes
				// nothing to the database.
				if(contacts != null){
					ContactDBHelper.getInstance().insertAll(ContextDTO.getCurrentUserId(), contacts);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The original cause is printed and then dropped; the task fails with a bare
			// JHException.
			throw new JHException();
		}
	}
	
	class RetDTO{
		List<ContactSceneDTO> Content;
	}

	@Override
	public void success() {
		super.success(); 
	}
	
	@Override
	public void fail(String error) {
		super.fail(error);
	}
}
