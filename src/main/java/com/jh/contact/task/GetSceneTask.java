/*
 * Fetches the scene list for an app and subId, stamps each scene with that app id and, when the
 * app is the running app, replaces the cached scene table. The static getScenes entry point checks
 * the network, resolves the owner through GetOrgAndCreator and then queues a GetSceneTask for the
 * running app. Every step runs on one shared static executor.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.org.AppIdOwnerIdTypeDTO;
import com.jh.common.org.GetOrgAndCreator;
import com.jh.common.org.GetOrgAndCreatorCallBack;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.HttpUtils;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 获取场景后缓存。
 *
 */
public class GetSceneTask extends BaseTask {
	private String appId;
	private String appMaster;
	private  ICallBack<List<SceneDTO>> callBack;
	/**
	 * Read once when the class loads; it decides whether fetched scenes are written to the cache.
	 */
	private static final String APP_ID = AppSystem.getInstance().getAppId();
	public GetSceneTask(String appId, String appMaster,
			ICallBack<List<SceneDTO>> callBack) {
		this.appId = appId;
		this.appMaster = appMaster;
		this.callBack = callBack;
	}

	private String result;
	private List<SceneDTO> scenes;
	
	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getNoValidateClient();
			// Body is assembled by hand as {"appId":"<appId>","subId":"<appMaster>"}.
			result = client.request(HttpUtils.getScenesURL(), "{\"appId\":\"" + appId + "\"" + ",\"subId\":\"" + appMaster
					+ "\"}");
			RetDTO retDTO = GsonUtil.parseMessage(result, RetDTO.class);
			
			if (retDTO != null) {
				scenes = retDTO.Content;
				if (scenes != null) {
					// 为每个场景设置所属的appId。
					for (SceneDTO sceneDTO : scenes) {
						sceneDTO.setAppId(appId);
					}
					// Scenes of other apps only reach the callback and are never written to the
					// database.
					if(APP_ID.equals(appId)) {
						// The database write is a separate queued task, so the callback can
						// receive the scenes before the cache has been replaced.
						mExcutor.appendTask(new BaseTask() {
							
							@Override
							public void doTask() throws JHException {
								SceneDBHelper.getInstance().insertAllAndClearDB(scenes);
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}

	class RetDTO {
		List<SceneDTO> Content;
	}

	@Override
	public void success() {
		super.success();
		if (callBack != null) {
			callBack.success(scenes);
		}
	}

	@Override
	public void fail(String error) {
		super.fail(error);
		if (callBack != null) {
			// Passes on whatever scenes were parsed, which is null if the request failed before
			// parsing.
			callBack.fail(scenes);
		}
	}

	/**
	 * Shared by getScenes, the fetch tasks it queues and the cache writes those tasks queue.
	 */
	private static ConcurrenceExcutor mExcutor = new ConcurrenceExcutor(5);

	public static void getScenes() {

		mExcutor.appendTask(new BaseTask() {

			@Override
			public void doTask() throws JHException {
				// Without a network connection nothing is queued, and the cached scenes stay as
				// they are.
				if (NetUtils.isNetworkConnected(AppSystem.getInstance().getContext())) {
					GetOrgAndCreatorCallBack getOrgAndCreatorCallBack = new GetOrgAndCreatorCallBack() {
						@Override
						public void success(AppIdOwnerIdTypeDTO appIdOwnerIdTypeDTO, String creator, boolean fromLocal) {
							String appMaster;
							// Owner type 0 sends the owner id as subId and any other type sends
							// the creator; null becomes an empty string, so the body never
							// contains the word null.
							if (appIdOwnerIdTypeDTO.getOwnerType() == 0) {
								appMaster = appIdOwnerIdTypeDTO.getOwnerId();
							} else {
								appMaster = creator;
							}
							if (appMaster == null) {
								appMaster = "";
							}
							mExcutor.appendTask(new GetSceneTask(APP_ID, appMaster, null));
						}

						// When the owner lookup fails, nothing is queued and no scenes are
						// fetched.
						@Override
						public void fail() {
						}
					};
					new GetOrgAndCreator(getOrgAndCreatorCallBack).start();
				}

			}
		});
	}
}
