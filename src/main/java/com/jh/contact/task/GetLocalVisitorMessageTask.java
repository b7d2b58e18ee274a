/*
 * Builds the message-list rows for the logged-in user from local storage only. It starts with
 * ordinary contact conversations and then appends, where present, two latest advert entries, the
 * latest system message, square conversations and customer-service conversations. For user type 2
 * it also appends the latest conversation of the user's configured scene. Read, pin and pin-time
 * flags for the fixed-name rows come from AdvertiseSetting. Nothing is sorted, so the list keeps
 * its append order.
 */
package com.jh.contact.task;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.utils.DateUtils;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.exception.JHException;

import java.util.List;

public class GetLocalVisitorMessageTask extends BaseActivityTask{
	private Context mContext;
	private ICallBack<List<NewlyContactsDto>> backResult;
	/**
	 * The default is overwritten by the constructor argument.
	 */
	private int userType = 2;
	private AdvertiseSetting setting;
	private String userSceneType;
	private List<NewlyContactsDto> list;
	public GetLocalVisitorMessageTask(Context context,ICallBack<List<NewlyContactsDto>> backResult,int userType) {
		super((BaseActivity)context, null);
		setting = AdvertiseSetting.getInstance();
		
		mContext = context;
		this.backResult = backResult;
		this.userType = userType;
	}

	@Override
	public void doTask() throws JHException {
		try {
		final String loginedUserId = ContextDTO.getCurrentUserId();
		// With no logged-in user id, the task fails before touching the database.
		if(TextUtils.isEmpty(loginedUserId)){
			throw new JHException();
		}
		list = NewlyContactsHelper.getInstance().query(loginedUserId, Constants.SCENE_TYPE_CONTACT);
		 
		// Runs before the advert queries below, so whatever updateAnonymousADData changes in both
		// tables is already visible to them.
		if (ILoginService.getIntance().isUserLogin()) {
			NewlyContactsHelper.getInstance().updateAnonymousADData(ContextDTO.getCurrentUserId());
			ContactDetailHelper.getInstance().updateAnonymousADData(ContextDTO.getCurrentUserId());
		}
		// The last argument is 0 here and 1 in the query below; the two results get different
		// fixed names and separate read, pin and pin-time settings.
		NewlyContactsDto adDto = NewlyContactsHelper.getInstance().queryLastAdviews(loginedUserId, Constants.SCENE_TYPE_AD,0);
		if(adDto != null){
			adDto.setName("红包");
			boolean flag = setting.isSceneMsgHasRead(loginedUserId,Constants.SCENE_TYPE_AD);
			adDto.setRead(flag);
			boolean adIsTop = setting.getADIsTop(loginedUserId);
			adDto.setTop(adIsTop);
			String topTime = setting.getADTopTime(loginedUserId);
			// The pin time is stored as a string and converted to a date here with a null pattern
			// argument.
			adDto.setTopTime(DateUtils.dealString2Date(topTime, null));
			list.add(adDto);
		}

		NewlyContactsDto adCSDto = NewlyContactsHelper.getInstance().queryLastAdviews(loginedUserId, Constants.SCENE_TYPE_AD,1);
		if(adCSDto != null){
			adCSDto.setName("红包助手");
			boolean adcsflag = setting.getADCSIsRead(loginedUserId);
			adCSDto.setRead(adcsflag);
			boolean adcsIsTop = setting.getADCSIsTop(loginedUserId);
			adCSDto.setTop(adcsIsTop);
			String adcstopTime = setting.getADCSTopTime(loginedUserId);
			adCSDto.setTopTime(DateUtils.dealString2Date(adcstopTime, null));
			list.add(adCSDto);
		}
		// The system row gets only a fixed name; its read and pin flags stay as loaded from the
		// database.
		NewlyContactsDto sysDto= NewlyContactsHelper.getInstance().queryLast(loginedUserId, "system_msg");
		if(sysDto != null){
			sysDto.setName("系统消息");
			list.add(sysDto);
		}
		// Null or empty results are skipped, so an absent category adds no rows.
		List<NewlyContactsDto> sList = NewlyContactsHelper.getInstance().querySquareNewlyContacts(ContextDTO.getCurrentUserId());
		if(sList !=null && sList.size() >0){
			list.addAll(sList);
		}
		List<NewlyContactsDto> CSList= NewlyContactsHelper.getInstance().queryCS(loginedUserId);
		if(CSList != null && CSList.size() >0){
			list.addAll(CSList);
		}
		//添加客服聊天记录
		if(userType == 2) {
			// The conversation is looked up by the scene type saved for this user, not by a fixed
			// constant.
			userSceneType = setting.getUserSceneType(loginedUserId);
                NewlyContactsDto contactsDto = NewlyContactsHelper
                        .getInstance().queryLast(loginedUserId, userSceneType);
                if (contactsDto != null) {
                    boolean csIsTop = setting.getCSIsTop(loginedUserId);

                    String csTopTime = setting.getCSTopTime(loginedUserId);
                    contactsDto.setName("客服助手");
                    boolean csIsRead = setting.getCSIsRead(loginedUserId);
                    contactsDto.setRead(csIsRead);
                    contactsDto.setTop(csIsTop);
                    contactsDto.setTopTime(DateUtils.dealString2Date(csTopTime, null));
                    // The scene type is overwritten with the assistant constant, so the list
                    // treats this row as the assistant entry instead of its stored scene.
                    contactsDto.setSceneType(Constants.SCENE_TYPE_SERVICE_ZHUSHOU);
                    list.add(contactsDto);
                }
		}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one caused by the first query returning null when a row is
			// later appended, ends in a bare JHException.
			throw new JHException();
		}
	}

	@Override
	public void fail(String error) {
		// The callback receives null on failure, never the rows gathered so far.
		if(backResult != null){
			backResult.fail(null);
		}
	}
	
	@Override
	public void success() {
		super.success();
		if(backResult != null){
			backResult.success(list);
		}
	}
}
