/*
 * Turns socket message packets into stored chat records and observer notifications.
 * registerHandler installs contactCallBack and adds the handler to SocketApi. The callback reads
 * the packet fields, parses a JSON batch of MessageBody items, fills in defaults and unread flags,
 * removes repeats, then saves the batch through saveData and hands the same list to
 * MessageControler's observers. The eagerly created singleton shares its AdvertiseSetting and
 * ConcurrenceExcutor across all callbacks.
 */
package com.jh.contact.util;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.messageHandler.InitHandlerInstance;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.service.MessageControler;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.callback.ContactCallBack;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class MessageHandlerUtil {
	private static MessageHandlerUtil instance = new MessageHandlerUtil();
	private DefaultMessageHandler defaultMessageHandler;
	private AdvertiseSetting setting;
	/**
	 * Tasks appended here run on the shared executor, not inline, so their work may finish after
	 * call() returns.
	 */
	private ConcurrenceExcutor excutor= ConcurrenceExcutor.getInstance();
	public static final int SAVE_DB_OK = 0x111;
	/**
	 * Packet fields are read by pack id. The "msg" body is decoded as GBK and falls back to the
	 * json argument when empty. A missing sender app id falls back to this app's own id.
	 */
	private ContactCallBack contactCallBack = new ContactCallBack() {
		@Override
		public void call(long packId, String json) {
			try {

				String data = new String(jni_socket_api.GetCommand_GBK(packId,"msg"), "gbk");
				String sendtime = jni_socket_api.GetCommand(packId,"sendtime");
				String senderAppid = jni_socket_api.GetCommand(packId, "fromAppid");

				if (TextUtils.isEmpty(data)) {
					data = json;
				}
				if (TextUtils.isEmpty(senderAppid)) {
					senderAppid = AppSystem.getInstance().getAppId();
				}
				if (TextUtils.isEmpty(data)) {
					return;
				}
				
				data = data.replaceAll("\ufffd6\ufffd2", " ");
				// Payloads that are not JSON arrays are dropped without saving or notifying.
				if (!data.startsWith("[")) {
					return;
				}
				JSONArray array = new JSONArray(data);
				final List<MessageBody> saveDatas = new LinkedList<>();
				if (array.length() > 0) {
					// Only the first inner array is read. For [["{a}","{b}"]], two messages are
					// parsed; any further outer elements are ignored.
					array = array.getJSONArray(0);
					// One send time, parsed from the packet, is stamped on every message in the
					// batch.
					final Date parseDate = CCCommonUtils.parseDate(sendtime);
					for (int i = 0; i < array.length(); i++) {
						String content = array.getString(i);
						MessageBody messageBody = GsonUtil.parseMessage(content, MessageBody.class);
						// A message of an unsupported type is skipped; the rest of the batch goes on.
						if (!CCCommonUtils.isSupportedType(messageBody.getType())) {
							continue;
						}
						messageBody.setDate(parseDate.getTime());	//将消息发送者的发送时间保存到消息内容里
						if (TextUtils.isEmpty(messageBody.getSceneType())) {
							// A message with no scene type is treated as a contact message.
							messageBody.setSceneType(Constants.SCENE_TYPE_CONTACT);
						}
						
						// This is the current user's customer-service scene type. System messages
						// get a fixed fromid, and a message in the customer-service scene marks
						// that scene unread in the settings.
						String sceneType = setting.getUserSceneType(ContextDTO.getCurrentUserId());
						if ("system_msg".equals(messageBody.getSceneType())) {
							messageBody.setFromid("system_msg");
						} else if (!TextUtils.isEmpty(sceneType) && sceneType.equals(messageBody.getSceneType())) {
							//收到客服场景的消息时，将客服标记为未读
							setting.setCSIsRead(ContextDTO.getCurrentUserId(), false);
						}
						
						messageBody.setUserAppid(senderAppid);
						saveDatas.add(messageBody);
						//将该消息所属场景标记为未读
						excutor.appendTask(new BaseTask() {
							
							@Override
							public void doTask() throws JHException {
								SceneDBHelper.getInstance().updateRead(messageBody.getSceneType(), false);
							}
						});
					}
				}
				// Repeats are removed before saving, so the saved list and the list passed to
				// observers are the same.
				ContactDetailHelper.getInstance().removeRepeatMsg(saveDatas);
				saveData(saveDatas);
				MessageControler.getInstance().notifyObservers(saveDatas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private MessageHandlerUtil() {
		setting=AdvertiseSetting.getInstance();
		defaultMessageHandler=new DefaultMessageHandler(){};
	}

	public static MessageHandlerUtil getInstance() {
		return instance;
	}

	public void unregisterHandler(Context context) {
		SocketApi.getInstance(context).remove(defaultMessageHandler);
	}

	/**
	 * The callback is set before the handler is added to the socket. unregisterHandler removes
	 * only the handler and leaves the callback in place.
	 */
	public void registerHandler(Context context) {
		InitHandlerInstance.getInstance().setContactCallback(contactCallBack);
		SocketApi.getInstance(context).add(defaultMessageHandler);
	}

	public ContactCallBack getContactCallBack(){
		return contactCallBack;
	}

	/**
	 * 获取服务器数据后保存到本地数据库中。
	 */
	private synchronized void saveData(List<MessageBody> messages) {
		for (MessageBody message : messages) {
			ChatMsgEntity chatMsgEntity = initChatMsgEntity(message);
			//把消息插入到详细的会话列表中
			excutor.appendTask(new ContactDetailThread(chatMsgEntity));

			try {
				//消息保存在NewContacts列表中
				NewlyContactsHelper.getInstance().insert((ChatMsgEntity) chatMsgEntity.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds an incoming, unread entity owned by the current user, with the contact taken from the
	 * sender's id, name, icon, scene and app id.
	 */
	private ChatMsgEntity initChatMsgEntity(MessageBody body) {
		ContactDTO contactDTO = new ContactDTO();
		contactDTO.setUserid(body.getFromid());
		contactDTO.setName(body.getUserName());
		contactDTO.setSceneType(body.getSceneType());
		contactDTO.setUrl(body.getIconPath());
		contactDTO.setUserid(body.getFromid());
		contactDTO.setUserAppId(body.getUserAppid());
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		chatMsgEntity.setDate(new Date(body.getDate()));
		chatMsgEntity.setUrl(body.getUrl());
		chatMsgEntity.setImg(body.getImageUrl());
		chatMsgEntity.setMessage(body.getMessage());
		chatMsgEntity.setUserid(ContextDTO.getCurrentUserId());
		chatMsgEntity.setType(body.getType());
		chatMsgEntity.setOurSelf(false);
		chatMsgEntity.setComMeg(1);
		chatMsgEntity.setRead(false);
		chatMsgEntity.setContactDTO(contactDTO);
		chatMsgEntity.setMsgid(body.getMsgId());
		chatMsgEntity.setSoundTime(body.getSoundtime());
		chatMsgEntity.setSceneType(body.getSceneType());
		return chatMsgEntity;
	}
}
