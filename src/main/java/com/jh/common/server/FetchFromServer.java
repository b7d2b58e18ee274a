/*
 * Singleton helper that fetches the share app IDs for the current app from the server on a
 * background task and passes the parsed AppKey to an IGetAppId callback. getAppId checks
 * connectivity first, then queues a BaseTask. The task's doTask posts the app ID to the configured
 * FaceShareUrl address, and its success and fail hooks both report back through the callback.
 */
package com.jh.common.server;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dto.AppKey;
import com.jh.common.minterface.IGetAppId;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

public class FetchFromServer {
	
	private FetchFromServer(){
		
	}
	
	private static FetchFromServer instance; 
	private static Object lock = new Object();
     /**
	 * 获取单例对象
	 * @return
	 */
	public static FetchFromServer getInstance() {
		  if (instance != null) {  
	            return instance;  
	        } else {  
	            synchronized (lock) {  
	                // The second check under the lock stops a thread that waited on the lock from
	                // replacing the instance another thread has just built.
	                if (instance != null) {  
	                    return instance;  
	                } else {  
	                    instance = new FetchFromServer();  
	                    return instance;  
	                }  
	            }  
	        }  
	}
	/**
	 * 从服务器获取分享AppId
	 * @param context
	 * @param callback
	 */
	public void getAppId(Context context , IGetAppId callback){
		// With no network the task is never queued and the callback is never invoked; only a log
		// line is written.
		if(NetStatus.hasNet(context)){
			BaseTask getAppIdTask = new BaseTask(){
				String response = null;
				AppKey appKey = null;
				@Override
				public void doTask() throws JHException {
					String url = AddressConfig.getInstance().getAddress("FaceShareUrl")
							+"Jinher.AMP.App.SV.ShareInfoSV.svc/GetShareAppIds";
					try {
						JHHttpClient jhClient = ContextDTO.getWebClient();
						JsonObject json = new JsonObject();
						json.addProperty("appId", AppSystem.getInstance().getAppId());
						response = jhClient.request(url, json.toString());
						// appKey is assigned only after both the request and the parse return, so
						// an exception in this block leaves it null for the fail hook.
						appKey = GsonUtil.parseMessage(response, AppKey.class);
					} catch (Exception e) {
						e.printStackTrace();
						throw new JHException();
					}
					
				}
				@Override
				public void success() {
					super.success();
					callback.getAppId(appKey);
				}
				@Override
				public void fail(JHException e) {
					// The callback also runs on failure, so IGetAppId implementations must accept
					// a null AppKey.
					callback.getAppId(appKey);
					super.fail(e);
				}
			};
			ConcurrenceExcutor.getInstance().appendTask(getAppIdTask);
		}else{
			LogUtil.println("没有网络，获取分享Id失败");
		}
	}

}
