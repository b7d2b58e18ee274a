package com.jh.contact.util;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores a message in the chat detail table; the user's own message is also sent on the socket,
 * to the square or to the other user.
 */
public class ContactDetailThread extends BaseTask {
	private final ChatMsgEntity entity;

	public ContactDetailThread(ChatMsgEntity entity) {
		this.entity = entity;
	}

	@Override
	public void doTask() throws JHException {
		ContactDetailHelper.getInstance().insert(entity);
		if (!entity.isOurSelf()) {
			return;
		}
		ContactDTO other = entity.getContactDTO() == null ? new ContactDTO() : entity.getContactDTO();
		MessageBody body = new MessageBody();
		body.setMsgId(entity.getMsgid());
		body.setType(entity.getType());
		body.setMessage(entity.getMessage());
		body.setImageUrl(entity.getImg());
		body.setSoundtime(entity.getSoundTime());
		body.setSceneType(entity.getSceneType());
		body.setFromid(entity.getUserid());
		body.setUserAppid(AppSystem.getInstance().getAppId());
		body.setDate(entity.getDate() == null ? System.currentTimeMillis() : entity.getDate().getTime());
		Map<String, String> packet = new HashMap<String, String>();
		packet.put("cmd", "SEND_MSG");
		packet.put("msgid", entity.getMsgid());
		if (TextUtils.isEmpty(entity.getSquareId())) {
			packet.put("xns", "XNS_CHAT_MSG");
			packet.put("toid", other.getUserid());
			packet.put("toAppid", other.getUserAppId());
			packet.put("msg", "[[" + GsonUtil.format(body) + "]]");
		} else {
			body.setSquareId(entity.getSquareId());
			body.setSquareAppid(entity.getSquareAppId());
			body.setSquareName(entity.getSquareName());
			packet.put("xns", "XNS_SQUARE_MSG");
			packet.put("appid", entity.getSquareAppId());
			packet.put("squareid", entity.getSquareId());
			packet.put("msg", GsonUtil.format(body));
		}
		SocketApi.getInstance(AppSystem.getInstance().getContext()).send(packet);
	}
}
