/*
 * Hooks the contact module into the application. The application calls the init method once at
 * startup: it registers the chat and square handlers, loads face text data and queues scene and
 * status refreshes. It calls the destroy method later to undo the two handler registrations. The
 * remaining methods read and delete locally stored recent-contact rows through the database
 * helpers.
 */
package com.jh.contact.service;

import android.content.Context;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.task.GetSceneTask;
import com.jh.contact.task.GetUserStatusTask;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.MessageHandlerUtil;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.publicContactinterface.ContactInitInterface;

import java.util.List;

public class ContactComponentService implements ContactInitInterface {
	private static ContactComponentService service;

	private ContactComponentService() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ContactComponentService getInstance() {
		if (service == null) {
			service = new ContactComponentService();
		}
		return service;
	}
	private Context con = AppSystem.getInstance().getContext();

	/** Starts receiving chat and square packets, loads the emoji table and refreshes scenes and the user's status. */
	@Override
	public void initInApplicationOnCreate(Context context, Class<?> _mainActivity, int layoutId) {
		MessageHandlerUtil.getInstance().registerHandler(context);
		SquareMessageHandler.getInstance().registerSquareMessage();
		FaceConversionUtil.getInstace().getFileText(context);
		// getScenes only queues its own network check and fetch, so this call returns without
		// waiting for any scene data.
		GetSceneTask.getScenes();
		ConcurrenceExcutor.getInstance().appendTask(new GetUserStatusTask());
	}

	@Override
	public void initInApplicationOnCreateOld(Context context, Class<?> mainActivity, int layoutId) {
		// Delegates unchanged, so both init entry points do the same startup work.
		initInApplicationOnCreate(context, mainActivity, layoutId);
	}

	@Override
	public void destoryContactHandler(Context context) {
		// Undoes only the two handler registrations made at startup; the loaded face data and any
		// queued tasks are left as they are.
		MessageHandlerUtil.getInstance().unregisterHandler(context);
		SquareMessageHandler.getInstance().unregeditSquareMessage();
	}


	public void startChat(Context context, List<ContactDTO> contacts, final String url, final String sceneType, final String initData) {
	}

	public List<NewlyContactsDto> queryNewlyContacts(String uid,
			String sceneType) throws Exception {
		return NewlyContactsHelper.getInstance().query(uid, sceneType);
	}

	public void deleteContact(String userid, String userAppId,
			String otheruserid, String sceneType) throws Exception {
		// Chat detail rows are removed before the recent-contact entry; if this first delete
		// throws, the exception propagates and the recent-contact entry stays in place.
		ContactDetailHelper.getInstance().deleteother(
				userid,userAppId, otheruserid, sceneType);
		NewlyContactsHelper.getInstance().delete(userid,userAppId,
				otheruserid, sceneType);
	}
}
