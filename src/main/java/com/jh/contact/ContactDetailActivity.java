/*
 * Chat screen for one conversation, either with a user in a scene or with a square. The static
 * startActivity overloads build the intent extras: a ContactDTO for the other party, plus the
 * square id or the scene type. onCreate reads these extras, hands them to ContactDetailView, and
 * registers a single observer with both MessageControler and SquareMessageHandler. For a square
 * not yet joined, it also sends a JOIN_SQUARE request over the socket. The observer keeps only
 * messages that belong here, turns them into ChatMsgEntity and passes them to the view, and
 * onDestroy unregisters it.
 */
package com.jh.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;

import com.jh.app.util.BaseActivity;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.service.MessageControler;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.contact.util.ContactActivityManager;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.PhotoSubmitManager;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.contact.view.ContactDetailView;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat screen of one conversation: with a user in a scene ("ContactDTO", "scene_type") or in a
 * square ("squareid", "squareName", "isSpecialAppSquare").
 */
public class ContactDetailActivity extends BaseActivity {
	private ContactDetailView view;
	private ContactDTO contact;
	/**
	 * Non-empty only in a square chat; it decides which branch isThisConversation takes.
	 */
	private String squareId;
	/**
	 * Null in square chats; when it is empty or null, a message in any scene matches.
	 */
	private String sceneType;

	/** A square's chat. */
	public static void startActivity(Context context, String squareId, String squareName) {
		start(context, squareIntent(context, squareId, squareName));
	}

	/** A square's chat; isSpecialAppSquare: the user's messages carry this app's id. */
	public static void startActivity(Context context, String squareId, String squareName, boolean isSpecialAppSquare) {
		Intent intent = squareIntent(context, squareId, squareName);
		intent.putExtra(Constants.IS_SPECIAL_APP_SQUARE, isSpecialAppSquare);
		start(context, intent);
	}

	/** A chat with a user among the contacts. */
	public static void startActivity(Context context, String userId, String appId, String userName, String iconPath) {
		// Passes the contact scene type, so incoming messages are matched against it.
		startActivity(context, userId, appId, userName, iconPath, Constants.SCENE_TYPE_CONTACT);
	}

	/** A chat with a user in a scene (e.g. a customer service). */
	public static void startActivity(Context context, String userId, String appId, String userName, String iconPath,
			String sceneId) {
		ContactDTO contact = new ContactDTO();
		contact.setUserid(userId);
		contact.setUserAppId(appId);
		contact.setName(userName);
		contact.setUrl(iconPath);
		contact.setSceneType(sceneId);
		Intent intent = new Intent(context, ContactDetailActivity.class);
		intent.putExtra(Constants.CONTACT_DTO, contact);
		// The scene also goes in as its own extra, which onCreate reads as sceneType for message
		// filtering.
		intent.putExtra(Constants.SCENE_TYPE, sceneId);
		start(context, intent);
	}

	/** The square stands as the other party of the user's messages. */
	private static Intent squareIntent(Context context, String squareId, String squareName) {
		ContactDTO square = new ContactDTO();
		square.setUserid(squareId);
		square.setName(squareName);
		square.setUserAppId(AppSystem.getInstance().getAppId());
		Intent intent = new Intent(context, ContactDetailActivity.class);
		intent.putExtra(Constants.SQUARE_ID, squareId);
		intent.putExtra("squareName", squareName);
		intent.putExtra(Constants.CONTACT_DTO, square);
		return intent;
	}

	private static void start(Context context, Intent intent) {
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added here and removed in onDestroy, so the manager holds only chat screens that are
		// open.
		ContactActivityManager.addActivity(this);
		Intent intent = getIntent();
		contact = (ContactDTO) intent.getSerializableExtra(Constants.CONTACT_DTO);
		squareId = intent.getStringExtra(Constants.SQUARE_ID);
		sceneType = intent.getStringExtra(Constants.SCENE_TYPE);
		view = new ContactDetailView(this);
		view.setContactDto(contact);
		view.setSceneType(sceneType);
		setContentView(view);
		if (contact != null) {
			setTitle(contact.getName());
		}
		// A square loads no stored first page (its history comes by pulling down), so nothing
		// would close the loading dialog.
		if (!TextUtils.isEmpty(squareId)) {
			view.getProgressDialog().dismiss();
		}
		// The same observer is added to both sources, so direct messages and square messages both
		// reach the screen through it.
		MessageControler.getInstance().addObserver(observer);
		SquareMessageHandler.getInstance().addObserver(observer);
		// The push server sends a square's messages to those who joined it; its JOIN_SQUARE answer
		// marks the square joined (SquareMessageHandler).
		if (!TextUtils.isEmpty(squareId)
				&& !AdvertiseSetting.getInstance().isJoinedSquare(ContextDTO.getCurrentUserId(), squareId)) {
			Map<String, String> join = new HashMap<String, String>();
			join.put("xns", "XNS_SQUARE_MSG");
			join.put("cmd", "JOIN_SQUARE");
			join.put("squareid", squareId);
			// If the extra is absent, the default true applies and the app id is sent; only an
			// explicit false sends an empty app id.
			join.put("appid", intent.getBooleanExtra(Constants.IS_SPECIAL_APP_SQUARE, true)
					? AppSystem.getInstance().getAppId() : "");
			SocketApi.getInstance(this).send(join);
		}
	}

	@Override
	public void onBackPressed() {
		// The view handles back first, then the default handling closes the activity.
		view.getOnBackPressed().onBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to PhotoSubmitManager with its request code, result code and
		// data.
		PhotoSubmitManager.getInstance(this).resultWithCode(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The observers are removed before the activity is torn down, so no later message reaches
		// a destroyed view.
		MessageControler.getInstance().removeObserver(observer);
		SquareMessageHandler.getInstance().removeObserver(observer);
		ContactActivityManager.removeActivity(this);
		super.onDestroy();
	}

	/** Hands the incoming messages of this conversation to the screen (on the socket's thread). */
	private final MessageObserver observer = new MessageObserver() {
		@Override
		public boolean onMessage(List<MessageBody> messages) {
			List<ChatMsgEntity> mine = new ArrayList<ChatMsgEntity>();
			for (MessageBody body : messages) {
				if (isThisConversation(body)) {
					mine.add(toEntity(body));
				}
			}
			// Returns false when no message belonged to this conversation, and true once the view
			// has received at least one.
			if (mine.isEmpty()) {
				return false;
			}
			view.getSendMessCall().msgCall(mine);
			return true;
		}
	};

	private boolean isThisConversation(MessageBody body) {
		// In a square chat, a message matches on its square id alone, whoever sent it.
		if (!TextUtils.isEmpty(squareId)) {
			return squareId.equals(body.getSquareId());
		}
		// In a user chat, square messages are excluded, the sender must be the contact, and the
		// scene must match unless this screen has none. For example, sceneType "1" rejects a
		// message whose scene is "2" or null.
		return TextUtils.isEmpty(body.getSquareId()) && contact != null
				&& TextUtils.equals(contact.getUserid(), body.getFromid())
				&& (TextUtils.isEmpty(sceneType) || sceneType.equals(body.getSceneType()));
	}

	private ChatMsgEntity toEntity(MessageBody body) {
		ContactDTO from = new ContactDTO();
		from.setUserid(body.getFromid());
		from.setName(body.getUserName());
		from.setUrl(body.getIconPath());
		from.setUserAppId(body.getUserAppid());
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setContactDTO(from);
		entity.setMsgid(body.getMsgId());
		// The entity belongs to the current user; the sender goes into the attached ContactDTO.
		entity.setUserid(ContextDTO.getCurrentUserId());
		entity.setDate(new Date(body.getDate()));
		entity.setType(body.getType());
		entity.setMessage(body.getMessage());
		entity.setImg(body.getImageUrl());
		entity.setUrl(body.getUrl());
		entity.setSoundTime(body.getSoundtime());
		entity.setSceneType(body.getSceneType());
		entity.setSquareId(body.getSquareId());
		entity.setSquareAppId(body.getSquareAppid());
		entity.setSquareName(body.getSquareName());
		entity.setComMeg(1);
		// Every type except 2 is marked read at once.
		entity.setRead(body.getType() != 2);
		String message = body.getMessage();
		// Only text that contains both "[" and "]" gets a spannable form from FaceConversionUtil;
		// other text gets none.
		if (message != null && message.contains("[") && message.contains("]")) {
			SpannableString text = FaceConversionUtil.getInstace().getExpressionString(this, message);
			entity.setSpannableString(text);
		}
		return entity;
	}
}
