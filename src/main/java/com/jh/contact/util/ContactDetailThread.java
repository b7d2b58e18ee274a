/*
 * Runs as a BaseTask. doTask first stores the message through ContactDetailHelper, then, for the
 * user's own messages only, builds a MessageBody and sends it as a SEND_MSG packet on the socket.
 * Types 2 and 3 first go through upload, which posts the file's bytes as Base64 to the configured
 * file service and returns the address it answers with. A square message carries the square's ids
 * in the packet and the body; any other message goes to the other user's id and app id.
 */
package com.jh.contact.util;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores a message in the chat detail table; the user's own message is also sent on the socket,
 * to the square or to the other user (a voice or picture file uploaded first, its address sent).
 */
public class ContactDetailThread extends BaseTask {
	private final ChatMsgEntity entity;

	public ContactDetailThread(ChatMsgEntity entity) {
		this.entity = entity;
	}

	@Override
	public void doTask() throws JHException {
		// Stored first, so the row exists even when the upload or the send below throws.
		ContactDetailHelper.getInstance().insert(entity);
		// Received messages are only stored.
		if (!entity.isOurSelf()) {
			return;
		}
		ContactDTO other = entity.getContactDTO() == null ? new ContactDTO() : entity.getContactDTO();
		MessageBody body = new MessageBody();
		body.setMsgId(entity.getMsgid());
		body.setType(entity.getType());
		body.setMessage(entity.getMessage());
		body.setImageUrl(entity.getImg());
		if (entity.getType() == 2 || entity.getType() == 3) {
			// The other side fetches voice and pictures by address; the stored row keeps the file.
			body.setMessage(upload(entity.getMessage()));
			if (entity.getType() == 3) {
				// For type 3 the uploaded address also fills imageUrl.
				body.setImageUrl(body.getMessage());
			}
		}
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
			// A one-to-one body is wrapped as "[[" + json + "]]", while a square body is sent as
			// bare JSON.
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

	static class UploadRequest {
		String FileName;
		String Data;
	}

	static class UploadAnswer {
		boolean IsSuccess;
		String Data;
	}

	/** Uploads the file (its bytes in Base64) to the file service; the address it is served at. */
	private static String upload(String path) throws JHException {
		File file = new File(path);
		UploadRequest request = new UploadRequest();
		request.FileName = file.getName();
		// try-with-resources closes the stream on every path; the whole file is held in memory
		// before encoding.
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			request.Data = Base64Util.encode(bytes.toByteArray());
			UploadAnswer answer = GsonUtil.parseMessage(ContextDTO.getWebClient().request(
					AddressConfig.getInstance().getAddress("FileAddress") + "File/Upload", GsonUtil.format(request)),
					UploadAnswer.class);
			// A null answer, IsSuccess false or empty Data all fail the task after the row was
			// already stored, and nothing is sent.
			if (answer == null || !answer.IsSuccess || TextUtils.isEmpty(answer.Data)) {
				throw new JHException("upload refused: " + path);
			}
			return answer.Data;
		} catch (IOException | ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}
	}
}
