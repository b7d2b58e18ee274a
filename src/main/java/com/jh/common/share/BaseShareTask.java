/*
 * Background task that uploads share data and then sets the share URL on a ShareInfoDto and
 * notifies a ShareTaskCallBack. doTask first pulls fresh share text from the callback and posts
 * the UploadShareInfo wrapped as {"param": ...}. When the reply's Code is "0", it stores the
 * returned Content as the dto's share URL. On failure it builds a long URL from the ShareAddr
 * address and the Base64 of the original URL. Friend shares then try to shorten that URL through
 * ShareBaseUtil, while square shares use the long URL as it is.
 */
package com.jh.common.share;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dto.ShareInfoDto;
import com.jh.common.dto.UploadShareInfo;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseShareTask extends BaseTask {

	private Context context;
	private UploadShareInfo uploadShareInfo;
	private String url;
	private ShareInfoDto dto;
	private ShareTaskCallBack callBack;
	private String content;
	private int shareFlag;
	private String shareUrl;
	
	/**
	 * shareFlag decides the error rules: SHARE_TO_FRIEND turns a non-zero server Code into an
	 * error and sends failures through URL shortening. Any other value is handled like a square
	 * share.
	 */
	public final int SHARE_TO_SQUARE = 0;	//0 分享到广场
	public final int SHARE_TO_FRIEND = 1;	//1 分享到好友
	
	public BaseShareTask(Context context, UploadShareInfo uploadShareInfo,
			String url, ShareInfoDto dto, ShareTaskCallBack callBack, int shareFlag) {
		this.context = context;
		this.uploadShareInfo = uploadShareInfo;
		this.url = url;
		this.dto = dto;
		this.callBack = callBack;
		this.shareFlag = shareFlag;
	}
	@Override
	public void doTask() throws JHException {
		if(callBack != null){
			uploadShareInfo.setContent(callBack.onGetShareContent());
		}
		// Empty content skips the upload entirely, so doTask returns without error and content
		// stays null for success().
		if(!TextUtils.isEmpty(uploadShareInfo.getContent())){
			JHHttpClient httpClient = null;
			try {
				httpClient = ContextDTO.getWebClient();
			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
				throw new JHException(e);
			}
			if(httpClient != null){
				httpClient.setConnectTimeout(10000);
				httpClient.setReadTimeout(10000);
				String params = "{\"param\":" + GsonUtil.format(uploadShareInfo) + "}";
				String jsonStr = httpClient.request(url, params);
				try {
					JSONObject json = new JSONObject(jsonStr);
					// Content is read whatever the Code is. For a square share, a non-zero Code
					// ends normally: dto is left untouched, and success() still passes this
					// content to ShortUrl.
					content = json.getString("Content");
					if(json.getString("Code").equals("0")){
						if(dto!=null){
							dto.setShareUrl(content);
						}
					}else{
						if(shareFlag == SHARE_TO_FRIEND){
							throw new JHException();
						}
					}
				} catch (JSONException e) {
					throw new JHException();
				}
			}
		}
	}

	@Override
	public void success() {
		if(callBack != null){
			//短链内容
			callBack.ShortUrl(content);
			callBack.onTaskSuccess();
		}
		super.success();
	}
	@Override
	public void fail(String errorMessage) {
		if(shareFlag == SHARE_TO_FRIEND){
			onFail();
		}else{
			// A square share with no URL goes straight to super.fail without any callback.
			if(uploadShareInfo.getUrl() != null){
				//拼接分享长链
				String longUrl = AddressConfig.getInstance().getAddress("ShareAddr")+"S?link="+Base64Util.encode(uploadShareInfo.getUrl().getBytes());
				if(dto != null){
					dto.setShareUrl(longUrl);
				}
				if(callBack != null){
					callBack.onTaskFail();
				}
			}
		}
		super.fail(errorMessage);
	}
	/**
	 * 上传分享数据到服务器失败
	 */
	private void onFail(){
		// Shortening is asynchronous, so onTaskFail or onShortUrlTaskFail arrives later from the
		// ShareBaseUtil task, after this fail() has returned. If the short URL comes back empty,
		// neither of them is called.
		if(!TextUtils.isEmpty(uploadShareInfo.getUrl())){
			//先将长链转换成短链
			String longUrl = AddressConfig.getInstance().getAddress("ShareAddr")+"S?link="+Base64Util.encode(uploadShareInfo.getUrl().getBytes());
			ShareBaseUtil.getInstance(context).getShortUrlByLongUrl(longUrl, new ShareBaseUtil.ShortUrlCallback() {
				@Override
				public void onSuccess(String shortUrl) {
					if(dto!=null){
						dto.setShareUrl(shortUrl);
					}
					if(callBack != null){
						//短链内容
						callBack.ShortUrl(shortUrl);
						callBack.onTaskFail();
					}
				}
				@Override
				public void onFail(Exception e) {
					LogUtil.newInstance(context).info(BaseShareTask.class.getSimpleName(),e.getMessage());
					if(callBack != null){
						callBack.onShortUrlTaskFail();
					}
				}
			});
			
		}else{
			if(callBack != null){
				callBack.onTaskFail();
			}
		}
	}
	
	public interface ShareTaskCallBack{
		/**
		 * 分享短链地址
		 * @param shortUrl
		 */
		void ShortUrl(String shortUrl);
		/**
		 * 拿到分享文案
		 */
		String onGetShareContent();
		/**
		 * 上传服务器失败
		 */
		void onTaskFail();
		/**
		 * 上传服务器成功
		 */
		void onTaskSuccess();
		/**
		 * 获取短链接失败
		 */
		void onShortUrlTaskFail();
	}
	
	
	
	
	
}
