/*
 * Asks the server for users near the location carried by the request DTO and maps each reply item
 * to a ContactDTO in the ordinary contact scene. The name, icon, user id, distance, app id and sex
 * are copied over. The collected list goes to the callback on success; on failure the callback
 * gets null.
 */
package com.jh.contact.task;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.GetNearUUserDTO;
import com.jh.contact.util.Constants;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class GetNearUUserTask extends BaseTask {

	private GetNearUUserDTO reqDTO;
	private ICallBack<List<ContactDTO>> callBack;
	/**
	 * Filled by doTask and handed to the callback on success.
	 */
	List<ContactDTO> contacts = new ArrayList<ContactDTO>();

	class NearUserInfo {
		public String uId;
		public String uName;
		public String uIcon;
		/**
		 * Distance exactly as the server returns it, copied unchanged into the contact.
		 */
		public int dis;
		public String appId;
		public String uSex;
	}

	class RetDTO {
		List<NearUserInfo> Content;
	}

	public GetNearUUserTask(GetNearUUserDTO reqDTO, ICallBack<List<ContactDTO>> callBack) {
		this.reqDTO = reqDTO;
		this.callBack = callBack;
	}

	private String result;

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			// A null request skips the network call, so the task succeeds with an empty list.
			if (reqDTO != null) {
				result = client.request(HttpUtils.getNearYouUserURL(), GsonUtil.format(reqDTO));
				RetDTO reqResult = GsonUtil.parseMessage(result, RetDTO.class);
				if (reqResult != null && reqResult.Content != null) {
					for (NearUserInfo user : reqResult.Content) {
						ContactDTO dto = new ContactDTO();
						// A user with an empty or missing name gets a fixed placeholder name
						// instead.
						if (TextUtils.isEmpty(user.uName)) {
							dto.setName("手机网友");
						} else {
							dto.setName(user.uName);
						}
						dto.setSceneType(Constants.SCENE_TYPE_CONTACT);
						dto.setUrl(user.uIcon);
						dto.setUserid(user.uId);
						dto.setDistance(user.dis);
						dto.setUserAppId(user.appId);
						dto.setSex(user.uSex);
						contacts.add(dto);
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
		if (callBack != null) {

			callBack.success(contacts);
		}
	}

	@Override
	public void fail(String error) {
		super.fail(error);
		if (callBack != null) {
			callBack.fail(null);
		}
	}
}
