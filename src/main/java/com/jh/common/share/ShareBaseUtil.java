/*
 * Process-wide holder of the current share: a common URL, title, text and image, optional
 * per-platform text and URL overrides, and per-platform app keys. Callers fill it through
 * setContext, a setShareContent overload and the setters, then call a shareToX method. Each
 * shareToX method uses the platform override when it is non-empty and the common value otherwise,
 * then hands off to that platform's helper. shareToOtherApps does the same lookup through two maps
 * keyed by the target class name. getShortUrlByLongUrl does not use any of that state; it asks a
 * fixed shortening endpoint for a short link on a background task.
 */
package com.jh.common.share;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareBaseUtil {
	private static ShareBaseUtil shareBaseUtil;
	private String shareWebPageUrl;
	private String shareTitle;
	private String shareContent;
	private String shareImageUrl;
	private String wxApi;
	private String qqApi;
	public String shortUrl;
	private String rrAppId;
	private String rrApiKey;
	private String rrSecretKey;
	private String yxAppID;
	private String sinaWBApi;
	private Context context;
	/**
	 * Stored by every setShareContent overload but read only by getSourceType; none of the share
	 * methods use it.
	 */
	private int sourceType;
	private String shareAppName;
	private String shareMessage;
	private String longUrl;
	
	
	/**
	 * Per-platform text overrides: an empty or null value means the platform receives shareContent
	 * instead, and setContext resets each one to empty.
	 */
	private String qqShareContent;
	private String wxShareContent;
	private String yxShareContent;
	private String rrShareContent;
	private String sinaWBShareContent;
	private String tencentWBShareContent;
	private String lwShareContent;
	
	
	private String defaultShareContent;
	
	

	/**
	 * 对不同平台分享不同网页
	 */
	private String qqWebPageUrl;
	private String wxWebPageUrl;
	private String sinaWBWebPageUrl;
	private String tencentWBWebPageUrl;
	private String lwWebPageUrl;
	private String yxWebPageUrl;
	private String rrWebPageUrl;
	
	
	/**
	 * Both maps are keyed by the class name passed to shareToOtherApps; a non-empty value replaces
	 * shareWebPageUrl or defaultShareContent for that target.
	 */
	private Map<String, String> shareUrlMap = new HashMap<String, String>();
	private Map<String, String> shareContentMap = new HashMap<String, String>();
	
	/**
	 * 配置长链转短链的URL
	 */
	public static final String URL_NEWS_SHARE = "http://url.shortlink.example/Jinher.JAP.ShortUrl.SV.ShortUrlManageSV.svc/GenShortUrl";
	
	private ShareBaseUtil(Context context) {
		this.context = context;
	}

	/**
	 * The context matters only on the first call; later calls return the existing instance and
	 * ignore the argument, so setContext is how a new context is swapped in.
	 */
	public static ShareBaseUtil getInstance(Context context) {
		
		if(shareBaseUtil == null)
			shareBaseUtil = new ShareBaseUtil(context);
		return shareBaseUtil;
	}
	/**
	 * Call this before setting up a new share so leftovers from an earlier share do not carry
	 * over. Besides replacing the context, it blanks every per-platform text and URL override and
	 * empties both maps. It does not reset the common URL, title, text, image, app name or
	 * message.
	 */
	public void setContext(Context context){
		this.context = context;
		this.qqShareContent = "";
		this.wxShareContent = "";
		this.yxShareContent = "";
		this.rrShareContent = "";
		this.sinaWBShareContent = "";
		this.tencentWBShareContent = "";
		this.defaultShareContent = "";
		this.lwShareContent = "";
		
		this.qqWebPageUrl = "";
		this.wxWebPageUrl = "";
		this.sinaWBWebPageUrl = "";
		this.tencentWBWebPageUrl = "";
		this.lwWebPageUrl = "";
		this.yxWebPageUrl = "";
		this.rrWebPageUrl = "";
		
		
		// The maps are held by reference, so after setShareUrlMap or setShareContentMap this also
		// empties the map the caller passed in.
		this.shareUrlMap.clear();
		this.shareContentMap.clear();
		
	}
	
	/**
	 * 默认模块分享
	 * @param shareWebPageUrl
	 * @param shareTitle
	 * @param shareContent
	 * @param shareImageUrl
	 * @param sourceType		分享对像类型
	 */
	public void setShareContent(String shareWebPageUrl, String shareTitle,
			String shareContent, String shareImageUrl,int sourceType) {
		// This overload leaves shareAppName and shareMessage as they were, so values from an
		// earlier call still reach QQ and RenRen.
		this.shareWebPageUrl = shareWebPageUrl;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.shareImageUrl = shareImageUrl;
		this.sourceType = sourceType;
	}

	/**
	 * 应用模块分享
	 * @param shareWebPageUrl
	 * @param shareTitle
	 * @param shareContent
	 * @param shareImageUrl
	 * @param shareClassName	应用名称
	 * @param sourceType		分享对像类型
	 */
	public void setShareContent(String shareWebPageUrl, String shareTitle,
			String shareContent, String shareImageUrl, String shareClassName,int sourceType) {
		// shareMessage keeps its value from any earlier call.
		this.shareWebPageUrl = shareWebPageUrl;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.shareImageUrl = shareImageUrl;
		this.shareAppName = shareClassName;
		this.sourceType = sourceType;
	}
	/**
	 * 
	 * @param shareWebPageUrl
	 * @param shareTitle
	 * @param shareContent
	 * @param shareImageUrl
	 * @param shareClassName	应用名称
	 * @param shareMessage	应用描述
	 * @param sourceType		分享对像类型
	 */
	public void setShareContent(String shareWebPageUrl, String shareTitle,
			String shareContent, String shareImageUrl, String shareClassName,String shareMessage,int sourceType) {
		this.shareWebPageUrl = shareWebPageUrl;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.shareImageUrl = shareImageUrl;
		this.shareAppName = shareClassName;
		this.shareMessage = shareMessage;
		this.sourceType = sourceType;
	}

	/**
	 * 各渠道分类共享方法
	 */
	public void setWeiXinShareID(String api) {
		wxApi = api;
	}

	public void setQQShareID(String api) {
		qqApi = api;
	}

	public void setRenRenShareID(String appId, String apiKey, String secretKey) {
		rrAppId = appId;
		rrApiKey = apiKey;
		rrSecretKey = secretKey;
	}

	public void setYiXinShareID(String api) {
		yxAppID = api;
	}

	public void setSinaWBShareID(String api) {
		sinaWBApi = api;
	}

	public void shareToWeiXin(String extars) {
		ShareToWeixin.getInstance(context, wxApi).setContext(context);
		// The platform methods share one rule: URL and text each come from the platform override
		// when it is non-empty, else from the common field. For example, with wxWebPageUrl empty
		// and wxShareContent "Hi", WeChat gets shareWebPageUrl with the text "Hi".
		String url = shareWebPageUrl;
		if(!TextUtils.isEmpty(wxWebPageUrl)){
			url = wxWebPageUrl;
		}
		if(TextUtils.isEmpty(wxShareContent)){
			ShareToWeixin.getInstance(context, wxApi).doShareToWeiXin(extars, url,
					shareTitle, shareContent, shareImageUrl);
		}else {
			ShareToWeixin.getInstance(context, wxApi).doShareToWeiXin(extars, url,
				shareTitle, wxShareContent, shareImageUrl);
		}
	}
	public void shareToWeiXin() {
		// Passes a fixed activity class name as extars; the one-argument form lets callers supply
		// another.
		shareToWeiXin("com.tencent.mm.ui.tools.ShareImgUI");
	}


	public void shareToQQ() {
		ShareToQQ.getInstance(context, qqApi).setContext(context);
		String url = shareWebPageUrl;
		if(!TextUtils.isEmpty(qqWebPageUrl)){
			url = qqWebPageUrl;
		}
		if(TextUtils.isEmpty(qqShareContent)){
		ShareToQQ.getInstance(context, qqApi).doShareToQQ(shareTitle,
				shareContent, shareImageUrl, url,shareAppName);
		}else {
			ShareToQQ.getInstance(context, qqApi).doShareToQQ(shareTitle,
					qqShareContent, shareImageUrl, url,shareAppName);
		}
	}

	public void shareToLW() {
		// Only the title and text are passed here, with no web page URL, and the same holds for
		// shareToTencentWB.
		if(TextUtils.isEmpty(lwShareContent)){
			ShareToLW.doShareToLW(shareTitle, shareContent, context);
		}else {
			ShareToLW.doShareToLW(shareTitle, lwShareContent, context);
		}
	}

	public void shareToRenRen() {
		// The RenRen client is initialised before every share with the three keys from
		// setRenRenShareID.
		ShareToRenRen.getInstance(context).initRennClient(rrAppId, rrApiKey,
				rrSecretKey);
		String url = shareWebPageUrl;
		if(!TextUtils.isEmpty(rrWebPageUrl)){
			url = rrWebPageUrl;
		}
		if(TextUtils.isEmpty(rrShareContent)){
			// RenRen also receives shareMessage and shareAppName, which only the longer
			// setShareContent overloads set.
			ShareToRenRen.getInstance(context).doShareEdit(shareMessage, shareTitle,
				shareContent, shareAppName,shareImageUrl, url);
		}else {
			ShareToRenRen.getInstance(context).doShareEdit(shareMessage, shareTitle,
					rrShareContent, shareAppName,shareImageUrl, url);
		}
	}

	public void shareToYiXin() {
		shareToYiXin("im.yixin.activity.share.ShareToSnsActivity");
	}
	public void shareToYiXin(String extars) {
		ShareToYX.getInstance(context, yxAppID).setContext(context);
		String url = shareWebPageUrl;
		if(!TextUtils.isEmpty(yxWebPageUrl)){
			url = yxWebPageUrl;
		}
		if(TextUtils.isEmpty(yxShareContent)){
			ShareToYX.getInstance(context, yxAppID).doShareToYX(extars, url,
					shareTitle, shareContent, shareImageUrl);
		}else {
			ShareToYX.getInstance(context, yxAppID).doShareToYX(extars, url,
					shareTitle, yxShareContent, shareImageUrl);
		}
	}

	public void shareToSinaWB() {
		ShareToSinaWB.getInstance(context, sinaWBApi).setContext(context);
		String url = shareWebPageUrl;
		if(!TextUtils.isEmpty(sinaWBWebPageUrl)){
			url = sinaWBWebPageUrl;
		}
		if(TextUtils.isEmpty(sinaWBShareContent)){
			ShareToSinaWB.getInstance(context, sinaWBApi).doShareToSinaWB(url, shareTitle,
					shareContent, shareImageUrl);
		}else {
			ShareToSinaWB.getInstance(context, sinaWBApi).doShareToSinaWB(url, shareTitle,
					sinaWBShareContent, shareImageUrl);
		}
	}
	
	public void shareToTencentWB() {
		if(TextUtils.isEmpty(tencentWBShareContent)){
			ShareToTencentWB.doShareToTencentWB(shareTitle, shareContent, context);
		}else {
			ShareToTencentWB.doShareToTencentWB(shareTitle, tencentWBShareContent, context);
		}
	}
	
	
	/**
	 * 
	 * @param className 应用类名
	 */
	public void shareToOtherApps(String className) {

		// Matches class names such as com.jh.APPNews.contact; these targets receive the URL as
		// their body instead of text.
		Pattern pattern = Pattern.compile("^com\\.jh\\.APP[A-Za-z0-9]+\\.contact$");
		Matcher matcher = pattern.matcher(className);
		String url = shareWebPageUrl;
		// Each map lookup falls back to the common URL or to defaultShareContent when its entry is
		// missing or empty.
		if(!TextUtils.isEmpty(shareUrlMap.get(className)))
			url = shareUrlMap.get(className);
		//内容
		String content = defaultShareContent;
		if(!TextUtils.isEmpty(shareContentMap.get(className)))
			content = shareContentMap.get(className);
		// Matching targets get the URL in both branches, so the content choice matters only for
		// other targets, where an empty content falls back to shareContent. For example,
		// com.other.Share with no map entry and an empty defaultShareContent receives
		// shareContent.
		if(TextUtils.isEmpty(content)){
			if(matcher.find()){
				ShareUtil.initShareIntent(context, className, shareTitle, url);	
			}else{
				ShareUtil.initShareIntent(context, className, shareTitle, shareContent);	
			}
		}else {
			if(matcher.find()){
				ShareUtil.initShareIntent(context, className, shareTitle, url);			
			}else{
				ShareUtil.initShareIntent(context, className, shareTitle, content);	
			}
		}	
	}
	
	public void setQQShareContent(String qqShareContent){
		this.qqShareContent = qqShareContent;
	}
	
	public void setWXShareContent(String wxShareContent){
		this.wxShareContent = wxShareContent;
	}
	
	public void setYXShareContent(String yxShareContent){
		this.yxShareContent = yxShareContent;
	}

	public void setRRShareContent(String rrShareContent){
		this.rrShareContent = rrShareContent;
	}
	
	public void setSinaWBShareContent(String sinaWBShareContent){
		this.sinaWBShareContent = sinaWBShareContent;
	}
	
	public void setTencentWBShareContent(String tencentWBShareContent){
		this.tencentWBShareContent = tencentWBShareContent;
	}
	public void setDefaluShareContent(String defaultShareContent){
		this.defaultShareContent = defaultShareContent;
	}
	public String getDefaultShareContent(){
		return this.defaultShareContent;
	}
	public void setLWShareContent(String lwShareContent){
		this.lwShareContent = lwShareContent;
	}
	
	public String getQqShareContent(){
		return qqShareContent;
	}
	
	public String getWxShareContent(){
		return wxShareContent;
	}
	
	public String getYxShareContent(){
		return yxShareContent;
	}
	
	public String getRrShareContent(){
		return rrShareContent;
	}
	
	public String getSinaWBShareContent(){
		return sinaWBShareContent;
	}
	
	public String getTencentWBShareContent(){
		return tencentWBShareContent;
	}
	
	public String getLwShareContent(){
		return lwShareContent;
	}
	public int getSourceType(){
		return sourceType;
	}
	
	public String getShareWebPageUrl() {
		return shareWebPageUrl;
	}
	public String getShareTitle() {
		return shareTitle;
	}
	public String getShareContent() {
		return shareContent;
	}
	public String getShareImageUrl() {
		return shareImageUrl;
	}
	public void setShareWebPageUrl(String shareWebPageUrl) {
		this.shareWebPageUrl = shareWebPageUrl;
	}
	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}
	public String getShortUrl() {
		return shortUrl;
	}
	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}
	/**
	 * 根据长链获取短链
	 * @param longUrl长链
	 * @param callback回调接口
	 */
	public void getShortUrlByLongUrl(String longUrl , ShortUrlCallback callback){
		
		BaseTask getShortUrl = new BaseTask(){
			// urlString starts empty and only doTask writes it, so success() can tell a missing
			// result from a real one.
			String urlString = "";
			@Override
			public void doTask() throws JHException {
				try {
					JHHttpClient jhClient = ContextDTO.getWebClient();
					jhClient.setConnectTimeout(10000);
					jhClient.setReadTimeout(10000);
					JsonObject json = new JsonObject();
					json.addProperty("longUrl", longUrl);
					String response = jhClient.request(URL_NEWS_SHARE, json.toString());
					if (null != response) {
						if (response.length() > 2
								&& response.charAt(0) == '"'
								&& response.charAt(response.length() - 1) == '"') {
							urlString = GsonUtil.parseMessage(response,
									String.class);
						} else {
							urlString = response;
						}
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
					throw new JHException(e);
				} catch(NullPointerException e){
					e.printStackTrace();
					throw new JHException(e);
				} catch (Exception e) {
					e.printStackTrace();
					throw new JHException(e);
				}
			}
			@Override
			public void success() {
				// An empty result reaches neither callback method, so a caller waiting on
				// ShortUrlCallback hears nothing in that case.
				if(callback != null &&!TextUtils.isEmpty(urlString)){
					callback.onSuccess(urlString);
				}
				super.success();
			}
			@Override
			public void fail(JHException e) {
				if(callback != null){
					callback.onFail(e);
				}
				super.fail(e);
			}
		};
		ConcurrenceExcutor.getInstance ( ).executeTaskIfNotExist ( getShortUrl );
		
	}
	
	/**
	 * 获取短链时回调
	 */
	public interface ShortUrlCallback{
		/**
		 * onSuccess receives only a non-empty link, and onFail receives the JHException handed to
		 * the task's fail hook.
		 */
		void onSuccess(String shortUrl);
		void onFail(Exception e);
	}
	/**
	 * This field is only stored and returned; getShortUrlByLongUrl takes its long URL as an
	 * argument instead.
	 */
	public String getLongUrl() {
		return longUrl;
	}
	public void setLongUrl(String longUrl) {
		this.longUrl = longUrl;
	}
	public String getQqWebPageUrl() {
		return qqWebPageUrl;
	}

	public void setQqWebPageUrl(String qqWebPageUrl) {
		this.qqWebPageUrl = qqWebPageUrl;
	}

	public String getWxWebPageUrl() {
		return wxWebPageUrl;
	}

	public void setWxWebPageUrl(String wxWebPageUrl) {
		this.wxWebPageUrl = wxWebPageUrl;
	}

	public String getYxWebPageUrl() {
		return yxWebPageUrl;
	}

	public void setYxWebPageUrl(String yxWebPageUrl) {
		this.yxWebPageUrl = yxWebPageUrl;
	}

	public String getRrWebPageUrl() {
		return rrWebPageUrl;
	}

	public void setRrWebPageUrl(String rrWebPageUrl) {
		this.rrWebPageUrl = rrWebPageUrl;
	}

	public String getSinaWBWebPageUrl() {
		return sinaWBWebPageUrl;
	}

	public void setSinaWBWebPageUrl(String sinaWBWebPageUrl) {
		this.sinaWBWebPageUrl = sinaWBWebPageUrl;
	}

	public String getTencentWBWebPageUrl() {
		return tencentWBWebPageUrl;
	}

	public void setTencentWBWebPageUrl(String tencentWBWebPageUrl) {
		this.tencentWBWebPageUrl = tencentWBWebPageUrl;
	}

	public String getLwWebPageUrl() {
		return lwWebPageUrl;
	}

	public void setLwWebPageUrl(String lwWebPageUrl) {
		this.lwWebPageUrl = lwWebPageUrl;
	}
	
	public Map<String, String> getShareUrlMap() {
		return shareUrlMap;
	}

	/**
	 * Stores the caller's map itself, and shareToOtherApps reads from it directly.
	 */
	public void setShareUrlMap(Map<String, String> shareUrlMap) {
		this.shareUrlMap = shareUrlMap;
	}

	public Map<String, String> getShareContentMap() {
		return shareContentMap;
	}

	public void setShareContentMap(Map<String, String> shareContentMap) {
		this.shareContentMap = shareContentMap;
	}

}
