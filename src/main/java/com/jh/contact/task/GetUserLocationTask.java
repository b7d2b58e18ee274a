/*
 * Requests the locations of a set of users within an app and returns them as Location objects. The
 * constructor fills a GetUserLocation body with the app id and the id list. doTask posts that body
 * serialized and keeps the Data list of the parsed reply in locations, and success passes that
 * list to the callback.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

public class GetUserLocationTask extends BaseTask {

	private ICallBack<List<Location>> callBack;
	private GetUserLocation getInfosReq = new GetUserLocation();
	private String result;
	RetDTO reqResult = null;
	List<Location> locations = null;

	/**
	 * Pairs a member id with that member's location, as read from the reply's Data list.
	 */
	public static class Location {
		private String Userid;	//成员的唯一标识
		private String Location;//成员的位置

		public String getUserid() {
			return Userid;
		}

		public void setUserid(String userid) {
			Userid = userid;
		}

		public String getLocation() {
			return Location;
		}

		public void setLocation(String location) {
			Location = location;
		}
	}

	/**
	 * Request body; its field names become the keys of the posted JSON.
	 */
	class GetUserLocation {
		String appId;//appid
		List<String> userIdList;//成员id 集合
	}

	class RetDTO {
		List<Location> Data;//用户的地理位置
	}

	public GetUserLocationTask(String appId, List<String> userIdList,
							  ICallBack<List<Location>> callBack) {
		super();
		getInfosReq.appId = appId;
		getInfosReq.userIdList = userIdList;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			result = client.request(HttpUtils.getUserLocationURL(), GsonUtil.format(getInfosReq));
			reqResult = GsonUtil.parseMessage(result,
					RetDTO.class);
			// If the reply parses to null, reading Data throws, and the catch below turns that
			// into JHException.
			locations = reqResult.Data;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}
	@Override
	public void success() {
		super.success();
		if(callBack != null){
			callBack.success(locations);
		}
		
	}
	
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if(callBack != null){
			callBack.fail(null);
		}
	}
}
