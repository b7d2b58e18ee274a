/*
 * Reads a page of earlier chat messages from the local database and prepares emoticon text before
 * giving them to the callback. doTask queries ContactDetailHelper for the current user's messages
 * from before date, up to pageSize, filtered by app id, user ids, status and scene type. It then
 * builds a SpannableString for each message that may hold emoticon codes. success passes the list
 * on.
 */
package com.jh.contact.task;

import android.text.SpannableString;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.exception.JHException;

import java.util.Date;
import java.util.List;

/**
 * 加载历史更多历史记录
 */
public class LoadMoreTask extends BaseTask{
	
	private ICallBack<List<ChatMsgEntity>> callBack;
	private String userAppId;
	private String userId;
	private String toUserId;
	private int pageSize;
	private String sceneType;
	private Date date;
	private List<ChatMsgEntity> chatMessages;
	private int userStatus;

	public LoadMoreTask(String userAppId,String userId,String sceneType,Date date,
			int pageSize,ICallBack<List<ChatMsgEntity>> callBack) {
		// Delegates with no target user and status 0.
		this(userAppId, userId, null,0,sceneType, date, pageSize, callBack);
	}
	
	/**
	 * 传递聊天记录获取条件和获取之后的回调操作
	 */ 
	public LoadMoreTask(String userAppId,String userId,String toUserId,int userStatus,String sceneType,Date date,
			int pageSize,ICallBack<List<ChatMsgEntity>> callBack) {
		super();
		this.date = date;
		this.pageSize = pageSize;
		this.userAppId = userAppId;
		this.userId = userId;
		this.toUserId = toUserId;
		this.callBack = callBack;
		this.sceneType = sceneType;
		this.userStatus = userStatus;
	}
	@Override
	public void doTask() throws JHException {
		//查询指定时间之前的聊天记录
		chatMessages = ContactDetailHelper.getInstance().queryAdviewsChatMsg(ContextDTO.getCurrentUserId(),
				userAppId, userId,toUserId,userStatus,sceneType,date,
				pageSize);
		//特殊字符转换
		if(chatMessages!=null){
			for(ChatMsgEntity chatMsgEntity : chatMessages){
				String message = chatMsgEntity.getMessage();
				//动态获得表情字符串
				if(message.contains("[")&&message.contains("]")){
					SpannableString spannableString = FaceConversionUtil.getInstace()
							.getExpressionString(AppSystem.getInstance().getContext(),
									chatMsgEntity.getMessage());
					chatMsgEntity.setSpannableString(spannableString);
				}
			}
		}
	}
	/**
	 * There is no fail override, so on failure this class never calls the callback.
	 */
	@Override
	public void success() {
		super.success();
		if(callBack != null){
			callBack.success(chatMessages);
		}
		
	}
}
