/*
 * Loads an older page of square chat messages from the server, using the criteria in a
 * ReqHistoryChatDTO, and passes them to the callback. doTask posts the serialized request and
 * keeps the reply's message list in bodys. When that list is missing it shows a short toast saying
 * there are no more records. success hands bodys over, null included.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ReqHistoryChatDTO;
import com.jh.contact.domain.ReturnHistoryChat;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 加载历史更多历史记录
 */
public class GetSquareHistoryChatTask extends BaseTask{
	
	private ICallBack<List<MessageBody>> callBack;
	private String result;
	private ReturnHistoryChat reqResult;
	List<MessageBody> bodys = null;
	private ReqHistoryChatDTO reqDTO;
	
	/**
	 * 传递聊天记录获取条件和获取之后的回调操作
	 */ 
	public GetSquareHistoryChatTask(ReqHistoryChatDTO reqDTO,ICallBack<List<MessageBody>> callBack) {
		super();
		this.reqDTO = reqDTO;
		this.callBack = callBack;
	}
	
	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			// With a null request nothing is sent and bodys stays null, so success reports null.
			if(reqDTO!=null){
				result = client.request(HttpUtils.getHistorySquareChatURL(), 
						GsonUtil.format(reqDTO));
				reqResult = GsonUtil.parseMessage(result,
						ReturnHistoryChat.class);
				if(reqResult!=null){
					bodys = reqResult.getMessageBody();
					if(bodys==null){
						BaseToastV.getInstance(AppSystem.getInstance().getContext())
						.showToastShort("亲~没有更多历史聊天记录了");
					}
				}
			}
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			throw new JHException();
		}
	}
	@Override
	public void success() {
		super.success();
		if(callBack != null){
			callBack.success(bodys);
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
