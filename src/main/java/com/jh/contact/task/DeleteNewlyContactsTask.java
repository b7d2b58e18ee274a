/*
 * Background task that clears the current user's recent-contact list for the user's configured
 * scene type. It removes each entry together with its chat detail through
 * ContactComponentService.deleteContact.
 */
package com.jh.contact.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

import java.util.List;

public class DeleteNewlyContactsTask extends BaseTask {

	private Context mContext;
	private String userid;
	private int userCode;
	private List<NewlyContactsDto> newlyContacts;
	public DeleteNewlyContactsTask(Context context, String userid, int userCode) {
		mContext = context;
		this.userid = userid;
		this.userCode = userCode;
	}

	@Override
	public void doTask() throws JHException {
		try {
			// Only user code 2 triggers deletion; any other code leaves the task with nothing to
			// do, and it still succeeds.
			if (userCode == 2) {
				String sceneType = AdvertiseSetting.getInstance().getUserSceneType(ContextDTO.getCurrentUserId());
				newlyContacts = NewlyContactsHelper.getInstance().query(ContextDTO.getCurrentUserId(), sceneType);
				// Failures are caught per entry, so one bad row does not stop the rest; only a
				// failure in the scene lookup or the query reaches the outer handler and fails the
				// task.
				for (NewlyContactsDto contactsDto : newlyContacts) {
					final String fromid = contactsDto.getOthersideuserid();
					String userAppId = contactsDto.getUserAppId();
					try {
						ContactComponentService.getInstance().deleteContact(ContextDTO.getCurrentUserId(), userAppId, fromid,
								contactsDto.getSceneType());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			throw new JHException(e);
		}
	}

	@Override
	public void success() {
		super.success();
	}
}
