package com.jh.contact.service;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;

import java.util.List;

public class ContactComponentService {
	private static ContactComponentService service;

	private ContactComponentService() {
	}

	public static ContactComponentService getInstance() {
		if (service == null) {
			service = new ContactComponentService();
		}
		return service;
	}
	private Context con = AppSystem.getInstance().getContext();


	public void startChat(Context context, List<ContactDTO> contacts, final String url, final String sceneType, final String initData) {
	}

	public List<NewlyContactsDto> queryNewlyContacts(String uid,
			String sceneType) throws Exception {
		return NewlyContactsHelper.getInstance().query(uid, sceneType);
	}

	public void deleteContact(String userid, String userAppId,
			String otheruserid, String sceneType) throws Exception {
		ContactDetailHelper.getInstance().deleteother(
				userid,userAppId, otheruserid, sceneType);
		NewlyContactsHelper.getInstance().delete(userid,userAppId,
				otheruserid, sceneType);
	}
}
