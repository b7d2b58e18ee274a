/*
 * Posts the topic request to the server and stores any returned group chats as recent contacts of
 * the logged-in user. It then hands the parsed list to the callback: doTask runs first, then
 * success or fail delivers the outcome.
 */
package com.jh.contact.task;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ReqTopicDTO;
import com.jh.contact.domain.ReturnTopicDTO;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

public class GetAllFromTopicTask extends BaseTask {

	private ReqTopicDTO req;
	ResultDTO reqResult = null;
	private String result;
	private ICallBack<List<ReturnTopicDTO>> callBack;
	public GetAllFromTopicTask(ReqTopicDTO reqTopicDTO,ICallBack<List<ReturnTopicDTO>> callBack) {
		req = reqTopicDTO;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			result = client.request(HttpUtils.getTopicURL(), GsonUtil.format(req));
			reqResult = GsonUtil.parseMessage(result, ResultDTO.class);
			// Nothing is stored when the reply has no content or no user is logged in, yet success
			// still passes the parsed list, possibly empty, to the callback.
			if(reqResult != null && reqResult.Content != null){
				if(reqResult.Content.size() > 0){
					String userId = ContextDTO.getCurrentUserId();
					if(!TextUtils.isEmpty(userId)){
						NewlyContactsHelper.getInstance().insertGroupChatInfo(reqResult.Content, userId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}

	/**
	 * Gson target; the field name must match the reply's "Content" key exactly.
	 */
	class ResultDTO{
		List<ReturnTopicDTO> Content;
	}
	
	@Override
	public void success() {
		super.success();
		if(callBack != null && reqResult != null){
			
			callBack.success(reqResult.Content);
		}
	}
	
	@Override
	public void fail(String error) {
		super.fail(error);
		if(callBack != null){
			// Callers receive null on failure rather than a partial list.
			callBack.fail(null);
		}
	}
}
