package com.jh.common.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.activity.R;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.CollectConfig;
import com.jh.common.collect.CollectService;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.dto.ShareInfoDto;
import com.jh.common.dto.UploadShareInfo;
import com.jh.common.share.Control.ShareAppIdController;
import com.jh.common.share.common.NormalWebComponentReflection;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.publicshareinterface.callback.ShareContentEvent;
import com.jh.publicshareinterface.callback.cancleButton;
import com.jh.publicshareinterface.interfaces.IshareView;
import com.jh.publicshareinterface.model.Apptype;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareView extends RelativeLayout implements IshareView {
	
	/**
	 * Endpoint that commitShareInfoToService posts the wrapped ShareInfoDto to; the IUSAddress
	 * base is read once per instance, at field initialisation.
	 */
	private final String SHARESERVICEADDRESS =  AddressConfig.getInstance().getAddress("IUSAddress") + "/Jinher.AMP.IUS.SV.IUSAddDataSV.svc/AddPicFromUrl";
	/**
	 * Address handed to every BaseShareTask built in uploadShareInfo, together with the
	 * UploadShareInfo for that target.
	 */
	private final String UPLOAD_SHARE_ADDRESS = AddressConfig.getInstance().getAddress("ShareAddr") + "Jinher.AMP.SNS.SV.ShareSV.svc/ShareURL";
	/**
	 * The six raw share fields hold the values from the last setShareContent or setShareContentMap
	 * call; the ShortUrl callbacks pass them to getShortUrlContent to rebuild text around a short
	 * URL.
	 */
	private String shareWebPageUrl;
	private String shareTitle;
	private String shareContent;
	private String shareActionName;
	private String shareMessage;
	private String shareImageUrl;
	
	/**
	 * Enterprise packages already listed; one package can resolve to several send activities, and
	 * this set keeps only its first one in the grid.
	 */
	private HashSet<String> enterpriseSet = new HashSet<String>();
	private Context context;
	/**
	 * Grid entries in adapter order, so a click position indexes straight into this list; built
	 * once in initView.
	 */
	private List <ShareInfo> shareInfos;
	
	//当前分享到职场圈的链接
	private String squareUrl;
	
	private LayoutInflater inflater;
	private Button button; //取消分享
	private View layout;
	private GridView gridView; // 显示分享的GridView
	
	/**
	 * Read by getShareAppIds; an empty value counts as unconfigured, which switches the content
	 * key between 2000 and 2001 and changes which activities are listed.
	 */
	private String wxAppId;
	private String qqAppId;
	private String yxAppId;
	private String rrAppId;
	private String rrApiKey;
	private String rrSecretKey;
	private String sinaAppWBId;
	
	private String shareUrl;
	
	//当前选中分享项的索引
	private int currentSharePosition = -1;
	
	//是否已分享
	private boolean shareSuccess = false;
	
	private LinearLayout shareview_addview;
	
	private ShareContentEvent shareContentEvent;
	
	private cancleButton cButton;	
	/**
	 * Lets only the first resolved activity of the QQ package become a grid entry; reset at the
	 * start of getShareAppInfos.
	 */
	private boolean isQQFirst;
	
	private ShareBaseUtil shareBaseUtil;
	/**
	 * Optional; when null, the ShortUrl callbacks leave the stored per-platform content and URLs
	 * as they were.
	 */
	private IShareShortUrlContent getShortUrlContent;
	
	//判断信息分享是否设置了参数
	private boolean hasSetShareContent = false;
	
	//分割线
	private TextView share_line_up;
	private TextView share_line_down;
	private TextView shareListTitle;  
	
	//分享标题提示
	private TextView share_text_link; 
	
	/**
	 * Shown on each grid tap and dismissed by shareProgressHandler, or directly when no content
	 * source exists.
	 */
	private ProgressDialog shareProgressDialog;
	
	//来往是否已加入分享列表，保证只添加一次
	private static boolean isLWAdded = false;
	
	//分享目标：职场圈或好友
	private final int SHARE_TO_SQUARE = 0;
	private final int SHARE_TO_FRIEND = 1;
	/**
	 * Receives success with the package name and cancle from the cancel button; the seven-argument
	 * setShareContent sets it back to null.
	 */
	private shareResult sResult;
	
	/**
	 * Each flag becomes true once that target's upload task succeeds with SHARE_TO_FRIEND; later
	 * taps on that target skip the task and launch it directly. All of them are reset by
	 * clearTags.
	 */
	private boolean shareToTXWB = false;
	private boolean shareToSinaWB = false;
	private boolean shareToYX = false;
	private boolean shareToRR = false;
	private boolean shareToLW = false;
	private boolean shareToQQ = false;
	private boolean shareToWX = false;
	private boolean shareToSquare = false;
	/**
	 * Packages outside the named targets whose upload already succeeded, so later shares to them
	 * launch directly; created in initView and emptied by clearTags.
	 */
	private List<String> toOthersAppList = null;
	
	/**
	 * All three constructors do the same work: they keep the context, take an inflater from it and
	 * run initView, which needs both.
	 */
	public ShareView(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initView();
	}

	public ShareView(Context con, AttributeSet attrs) {
		super(con, attrs);
		this.context = con;
		inflater = LayoutInflater.from(con);
		initView();
	}

	public ShareView(Context con, AttributeSet attrs, int defStyle) {
		super(con, attrs, defStyle);
		this.context = con;
		inflater = LayoutInflater.from(con);
		initView();
	}
	
	@Override	
	public void setShareContentEvent(ShareContentEvent shareContentEvent) {
		this.shareContentEvent = shareContentEvent;
	}
	
	@Override
	public void setCancleButton(cancleButton cButton) {
		this.cButton = cButton;
	}
	
	/**
	 * Only stores the raw values; it does not touch shareBaseUtil, so callers that need the
	 * content to reach the targets must also push it there.
	 */
	private void setShareContentInit(String shareWebPageUrl, String shareTitle,
			String shareContent, String shareImageUrl, String shareMessage,
			String shareActionName) {
		this.shareWebPageUrl = shareWebPageUrl;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.shareImageUrl = shareImageUrl;
		this.shareMessage = shareMessage;
		this.shareActionName = shareActionName;
	}
	
	/**
	 * Delegates with a null result listener, so any shareResult set by an earlier call is dropped;
	 * the raw fields are then stored a second time with the same values.
	 */
	public void setShareContent(String shareWebPageUrl, String shareTitle, String shareContent,
			String shareImageUrl, String shareMessage, String shareActionName, int source) {
		setShareContent(shareWebPageUrl, shareTitle, shareContent, shareImageUrl, shareMessage, shareActionName, null, source);
		
		setShareContentInit(shareWebPageUrl, shareTitle, shareContent, shareImageUrl, shareMessage, shareActionName);
	}

	/**
	 * Copies content into shareBaseUtil and registers each platform ID only when it is non-empty;
	 * the RR one needs all three values present. Setting hasSetShareContent is what later lets a
	 * grid tap go straight to shareToFriend.
	 */
	public void  setShareContent(String shareWebPageUrl, String shareTitle, String shareContent,
			String shareImageUrl, String shareMessage, String shareActionName, shareResult result, int source) {
		setShareContentInit(shareWebPageUrl, shareTitle, shareContent, shareImageUrl, shareMessage, shareActionName);

		shareBaseUtil.setShareContent(shareWebPageUrl, shareTitle, shareContent,
				shareImageUrl, shareActionName, shareMessage, source);

		if(!TextUtils.isEmpty(qqAppId)) {
			shareBaseUtil.setQQShareID(qqAppId);
		}
		
		if(!TextUtils.isEmpty(wxAppId)) {
			shareBaseUtil.setWeiXinShareID(wxAppId);
		}
		
		if(!TextUtils.isEmpty(yxAppId)) {
			shareBaseUtil.setYiXinShareID(yxAppId);
		}
		
		if(!TextUtils.isEmpty(rrAppId) && !TextUtils.isEmpty(rrApiKey)
				&& !TextUtils.isEmpty(rrSecretKey)) {
			shareBaseUtil.setRenRenShareID(rrAppId, rrApiKey, rrSecretKey);
		}
		
		if(!TextUtils.isEmpty(sinaAppWBId)) {
			shareBaseUtil.setSinaWBShareID(sinaAppWBId);
		}
		
		hasSetShareContent = true;
		sResult = result;
	}
	
	/**
	 * 设置要分享到其它平台的内容，key值为分享平台，value为分享内容
	 * @param shareWebPageUrl 网页链接，用于点击分享
	 * @param shareTitle 分享的标题
	 * @param content 分享平台所分享的内容
	 * @param shareImageUrl 分享的图像链接
	 * @param shareMessage 分享出去的消息描述
	 * @param shareActionName 分享给朋友，标题分享
	 * @param source 来源类型
	 */
	@Override
	public String setShareContentMap(String shareWebPageUrl, String shareTitle, HashMap<Integer, String> content,
			String shareImageUrl, String shareMessage, String shareActionName, int source) {
		
		// Key 2004 carries the general content. When the map is null or that value is empty,
		// shareBaseUtil is left untouched, hasSetShareContent keeps its old value and "" is
		// returned, although the raw fields are still overwritten.
		String shareContent = "";
		setShareContentInit(shareWebPageUrl, shareTitle, content != null ? content.get(2004) : null, shareImageUrl, shareMessage, shareActionName);
		
		if(content != null && !TextUtils.isEmpty(content.get(2004))) {
			shareBaseUtil.setShareContent(shareWebPageUrl, shareTitle, content.get(2004),
					shareImageUrl, shareActionName, shareMessage, source);
			
			shareContent = setShareAppIdAndShareContent(content);
			
			hasSetShareContent = true;
		}
		
		return shareContent;
	}
	
	/**
	 * Sets the per-platform texts that shareContent does not: key 2002 goes to both WB setters,
	 * and key 2003 goes to LW and to the default content.
	 */
	private String setShareAppIdAndShareContent(HashMap<Integer, String> content) {
		String shareContent = shareContent(content);
		
		shareBaseUtil.setSinaWBShareContent(content.get(2002));
		shareBaseUtil.setTencentWBShareContent(content.get(2002));
		shareBaseUtil.setLWShareContent(content.get(2003));
		shareBaseUtil.setDefaluShareContent(content.get(2003));
		
		return shareContent;
	}
	
	/**
	 * 设置分享内容
	 */
	private String shareContent(HashMap<Integer, String> content) {
		String shareContent = "";
		
		if (TextUtils.isEmpty(qqAppId)) {
			shareContent = content.get(2000);
			shareBaseUtil.setQQShareContent(shareContent);
		} else {
			shareContent = content.get(2001);
			shareBaseUtil.setQQShareContent(shareContent);
			shareBaseUtil.setQQShareID(qqAppId);
		}

		if (TextUtils.isEmpty(wxAppId)) {
			shareContent = content.get(2000);
			shareBaseUtil.setWXShareContent(shareContent);
		} else {
			shareContent = content.get(2001);
			shareBaseUtil.setWXShareContent(shareContent);
			shareBaseUtil.setWeiXinShareID(wxAppId);
		}

		if (TextUtils.isEmpty(yxAppId)) {
			shareContent = content.get(2000);
			shareBaseUtil.setYXShareContent(shareContent);
		} else {
			shareContent = content.get(2001);
			shareBaseUtil.setYXShareContent(shareContent);
			shareBaseUtil.setYiXinShareID(yxAppId);
		}

		if (!TextUtils.isEmpty(rrAppId) && !TextUtils.isEmpty(rrApiKey)
				&& !TextUtils.isEmpty(rrSecretKey)) {
			shareContent = content.get(2003);
			shareBaseUtil.setRRShareContent(shareContent);
			shareBaseUtil.setRenRenShareID(rrAppId, rrApiKey, rrSecretKey);
		}

		if (!TextUtils.isEmpty(sinaAppWBId)) {
			shareBaseUtil.setSinaWBShareID(sinaAppWBId);
		}
		
		return shareContent;
	}

	@Override
	public boolean checkSupportShare() {
		// True when at least one target was found, which includes the RR entry that
		// getShareAppInfos adds from configuration alone.
		return shareInfos != null && shareInfos.size() > 0;
	}
	
	/**
	 * Replaces the gridView field with the factory's grid for shareType. If the factory returns
	 * null, a plain GridView is added without the four-column setup; setGridView can adjust either
	 * one later.
	 */
	public void addView(int shareType) {
		gridView = GridViewFactory.getGridView(context, shareType);
		if(gridView !=null){
			shareview_addview.addView(gridView);
			gridView.setNumColumns(4);
			gridView.setVerticalSpacing(5);
			gridView.setVerticalScrollBarEnabled(false);
		}else{
			gridView = new GridView(context);
			shareview_addview.addView(gridView);
		}
	}
	
	/**
	 * 获取当前视图
	 * 初始化分享链接获取器
	 */
	private void initView() {
		// The layout is attached to this view (attachToRoot is true), so layout is this view
		// itself and the findViewById calls below search its children.
		layout = inflater.inflate(R.layout.shareviewlayout, this, true);
		// The params apply to this view itself, because inflate attached the layout to it: full
		// width, height wrapping the grid and buttons.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		
		shareview_addview = (LinearLayout)layout.findViewById(R.id.shareview_addview);
		addView(1);
		
		button = (Button)layout.findViewById(R.id.shareview_cancel);
		
		this.setBackgroundResource(R.drawable.papernormal_white);
		
		share_line_up = (TextView)findViewById(R.id.share_line_up);
		share_line_down = (TextView)findViewById(R.id.share_line_down);
		//分享标题提示
		share_text_link = (TextView)findViewById(R.id.share_text_link);
		
		// setContext is called again in clearTags, so the context ShareBaseUtil holds keeps
		// following this view's context.
		shareBaseUtil = ShareBaseUtil.getInstance(context);
		shareBaseUtil.setContext(context);
		// Must run before getShareAppInfos: the WX and YX listing rules and the RR entry both
		// depend on these IDs.
		getShareAppIds();
		
		// Created before any click can reach uploadShareInfo, whose fallback branch reads and adds
		// to it.
		toOthersAppList = new ArrayList<String>();
		shareProgressDialog = new ProgressDialog(context, "载入分享列表");
		shareProgressDialog.setCancelable(true);
		
		// The target list is fixed at construction; apps installed afterwards do not appear until
		// a new ShareView is built.
		shareInfos = getShareAppInfos();
		shareListTitle = (TextView)layout.findViewById(R.id.share_list_title);
		// With no targets no adapter is set, so the grid stays empty and checkSupportShare returns
		// false.
		if(shareInfos != null && shareInfos.size() >0){
			ShareAdapter adapter = new ShareAdapter(context, shareInfos);
			adapter.setButtonClick(new ShareAdapter.ImageButtonClick() {
				
				@Override
				public void click(int position) {
					// The position is kept so shareContentToOthers can resume this same target
					// once content arrives through shareContentEvent.
					setCurrentSharePosition(position);
					ShareInfo info = shareInfos.get(position);
					CollectService.startCollectService(context, DBCollectOperation.UploadInfoType.all);
					shareProgressDialog.show();
					
					if(hasSetShareContent) {
						shareToFriend(position);
					} else if(shareContentEvent != null) {
						// The dialog stays showing here; it is dismissed only when a later share
						// path reaches shareProgressHandler.
						shareContentEvent.getShareContent();
					} else{
						shareProgressDialog.dismiss();
						BaseToastV.getInstance(context).showToastLong("分享失败");
					}
				}
			});
			gridView.setAdapter(adapter);
		}
		
		// The cancel button only notifies cButton and sResult; hiding or removing the panel is
		// left to them.
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cButton != null) {
					cButton.click();
				}
				if(sResult != null) {
					sResult.cancle();
				}
			}
		});
	}
	
	/**
	 * Fills an UploadShareInfo and then branches on the package name. Each named target either
	 * launches at once, when its flag is set, or queues a BaseShareTask. Both that task's success
	 * and its failure go through shareToTarget and then launch the app; only success with
	 * SHARE_TO_FRIEND sets the flag. The shortUrl failure path dismisses the dialog and shows a
	 * failure toast without launching.
	 */
	private void uploadShareInfo(String toAppName, final int position, final ShareInfoDto dto, int shareFlag) {
		UploadShareInfo info = new UploadShareInfo();
		info.setAppId(AppSystem.getInstance().getAppId());
		info.setShareTo(toAppName);
		info.setUserId(ContextDTO.getCurrentUserId());
		if(shareFlag == SHARE_TO_SQUARE) {
			// For the square upload an explicit squareUrl wins, e.g. "" or null falls back to the
			// page URL; for friends the long URL is used when present, otherwise the page URL.
			info.setUrl(TextUtils.isEmpty(squareUrl) ? shareBaseUtil.getShareWebPageUrl() : squareUrl);
		} else {
			String url = shareBaseUtil.getLongUrl();
			if(TextUtils.isEmpty(url)) {
				url = shareBaseUtil.getShareWebPageUrl();
			}
			info.setUrl(url);
		}
		info.setLocationId(CollectConfig.getInstance().getString("instance_id", ""));
		
		// Branch order matters only for matching, since each package string appears once; "square"
		// is the pseudo-target that shareToFriend uses for the SHARE_TO_SQUARE upload.
		if (toAppName.equals("com.tencent.mm")) {	
			if(shareToWX) {
				shareProgressHandler.sendEmptyMessage(0);
				shareBaseUtil.shareToWeiXin(shareInfos.get(position).getStartClass());
			} else {
				BaseShareTask WX_task = new BaseShareTask(context, info, UPLOAD_SHARE_ADDRESS, dto, new BaseShareTask.ShareTaskCallBack() {
					
					@Override
					public void onTaskSuccess() {
						// shareToTarget runs first so the dialog is dismissed and sResult is told
						// before the other app takes the foreground.
						shareToTarget(shareFlag, dto, position);
						shareBaseUtil.shareToWeiXin(shareInfos.get(position).getStartClass());
						if(shareFlag == SHARE_TO_FRIEND) {
							shareToWX = true;
						}
					}
					
					@Override
					public void onTaskFail() {
						shareToTarget(shareFlag, dto, position);
						shareBaseUtil.shareToWeiXin(shareInfos.get(position).getStartClass());
					}
					
					@Override
					public String onGetShareContent() {
						// The task reads this content: the per-platform text when set, otherwise
						// the general content from setShareContent.
						return TextUtils.isEmpty(shareBaseUtil.getWxShareContent()) ? shareBaseUtil.getShareContent() : shareBaseUtil.getWxShareContent();
					}
					
					@Override
					public void onShortUrlTaskFail() {
						shareProgressHandler.sendEmptyMessage(0);
						BaseToastV.getInstance(context).showToastLong("分享失败");
					}
					
					@Override
					public void ShortUrl(String shortUrl) {
						if(getShortUrlContent != null) {
							String content;
							// The key mirrors the choice made in shareContent, 2000 without
							// wxAppId and 2001 with it, so the rebuilt text matches the variant
							// first chosen.
							if (TextUtils.isEmpty(wxAppId)) {
								content = getShortUrlContent.getShareShortUrlContent(shortUrl, shareImageUrl, shareTitle, shareContent, shareMessage, shareActionName, 2000);
							} else {
								content = getShortUrlContent.getShareShortUrlContent(shortUrl, shareImageUrl, shareTitle, shareContent, shareMessage, shareActionName, 2001);
							}
							shareBaseUtil.setWXShareContent(content);
							shareBaseUtil.setWxWebPageUrl(shortUrl);
						}
					}
				}, shareFlag);
				ConcurrenceExcutor.getInstance().executeTaskIfNotExist(WX_task);
			}
		} else if (toAppName.equals("com.tencent.mobileqq")) {
			// Same flow as the WX branch; this launch call takes no start class, unlike WX and YX.
			if(shareToQQ) {
				shareProgressHandler.sendEmptyMessage(0);
				shareBaseUtil.shareToQQ();
			} else {
				BaseShareTask QQ_task = new BaseShareTask(context, info, UPLOAD_SHARE_ADDRESS, dto, new BaseShareTask.ShareTaskCallBack() {
					
					@Override
					public void onTaskSuccess() {
						shareToTarget(shareFlag, dto, position);
						shareBaseUtil.shareToQQ();
						if(shareFlag == SHARE_TO_FRIEND) {
							shareToQQ = true;
						}
					}
					
					@Override
					public void onTaskFail() {
						shareToTarget(shareFlag, dto, position);
						shareBaseUtil.shareToQQ();
					}

					@Override
					public String onGetShareContent() {
						return TextUtils.isEmpty(shareBaseUtil.getQqShareContent()) ? shareBaseUtil.getShareContent() : shareBaseUtil.getQqShareContent();
					}

					@Override
					public void onShortUrlTaskFail() {
						shareProgressHandler.sendEmptyMessage(0);
						BaseToastV.getInstance(context).showToastLong("分享失败");
					}
					
					@Override
					public void ShortUrl(String shortUrl) {
						if(getShortUrlContent != null) {
							String content;
							if (TextUtils.isEmpty(qqAppId)) {
								content = getShortUrlContent.getShareShortUrlContent(shortUrl, shareImageUrl, shareTitle, shareContent, shareMessage, shareActionName, 2000);
							} else {
								content = getShortUrlContent.getShareShortUrlContent(shortUrl, shareImageUrl, shareTitle, shareContent, shareMessage, shareActionName, 2001);
							}
							shareBaseUtil.setQQShareContent(content);
							shareBaseUtil.setQqWebPageUrl(shortUrl);
						}
					}
				}, shareFlag);
				ConcurrenceExcutor.getInstance().executeTaskIfNotExist(QQ_task);
			} 
		} else if (toAppName.equals("com.alibaba.android.babylon")) {
			if(shareToLW) {
				shareProgressHandler.sendEmptyMessage(0);
				shareBaseUtil.shareToLW();
			} else {
				BaseShareTask LW_task = new BaseShareTask(context, info, UPLOAD_SHARE_ADDRESS, dto, new BaseShareTask.ShareTaskCallBack() {
					
					@Override
					public void onTaskSuccess() {
						shareToTarget(shareFlag, dto, position);
						shareBaseUtil.shareToLW();
						if(shareFlag == SHARE_TO_FRIEND) {
							shareToLW = true;
						}
					}
					
					@Override
					public void onTaskFail() {
						shareToTarget(shareFlag, dto, position);
						shareBaseUtil.shareToLW();
					}

					@Override
					public String onGetShareContent() {
						return TextUtils.isEmpty(shareBaseUtil.getLwShareContent()) ? shareBaseUtil.getShareContent() : shareBaseUtil.getLwShareContent();
					}

					@Override
					public void onShortUrlTaskFail() {
						shareProgressHandler.sendEmptyMessage(0);
						BaseToastV.getInstance(context).showToastLong("分享失败");
					}

					@Override
					public void ShortUrl(String shortUrl) {
						if(getShortUrlContent != null) {
							// LW text is always rebuilt from key 2003, the same key
							// setShareAppIdAndShareContent used for it.
							String content = getShortUrlContent.getShareShortUrlContent(shortUrl, shareImageUrl, shareTitle, shareContent, shareMessage, shareActionName, 2003);
							shareBaseUtil.setLWShareContent(content);
							shareBaseUtil.setLwWebPageUrl(shortUrl);
						}
					}
				}, shareFlag);
				ConcurrenceExcutor.getInstance().executeTaskIfNotExist(LW_task);
			}
		} else if (toAppName.equals("com.renren.mobile.android")) {
			if(shareToRR) {
				shareProgressHandler.sendEmptyMessage(0);
				shareBaseUtil.shareToRenRen();
			} else {
				BaseShareTask RR_task = new BaseShareTask(context, info, UPLOAD_SHARE_ADDRESS, dto, new BaseShareTask.ShareTaskCallBack() {
					
					@Override
					public void onTaskSuccess() {
						shareToTarget(shareFlag, dto, position);
						shareBaseUtil.shareToRenRen();
						if(shareFlag == SHARE_TO_FRIEND) {
							shareToRR = true;
						}
					}
					
					@Override
					public void onTaskFail() {
						shareToTarget(shareFlag, dto, position);
						shareBaseUtil.shareToRenRen();
					}

					@Override
					public String onGetShareContent() {
						return	TextUtils.isEmpty(shareBaseUtil.getRrShareContent()) ? shareBaseUtil.getShareContent() : shareBaseUtil.getRrShareContent();
					}

					@Override
					public void onShortUrlTaskFail() {
						shareProgressHandler.sendEmptyMessage(0);
						BaseToastV.getInstance(context).showToastLong("分享失败");
					}

					@Override
					public void ShortUrl(String shortUrl) {
						if(getShortUrlContent != null) {
							// RR text is rebuilt from key 2003, matching the key shareContent uses
							// when RR is configured.
							String content = getShortUrlContent.getShareShortUrlContent(shortUrl, shareImageUrl, shareTitle, shareContent, shareMessage, shareActionName, 2003);
							shareBaseUtil.setRRShareContent(content);
							shareBaseUtil.setRrWebPageUrl(shortUrl);
						}
					}
				}, shareFlag);
				ConcurrenceExcutor.getInstance().executeTaskIfNotExist(RR_task);
			}
		} else if (toAppName.equals("im.yixin")) {
			if(shareToYX) {
				shareProgressHandler.sendEmptyMessage(0);
				shareBaseUtil.shareToYiXin(shareInfos.get(position).getStartClass());
			} else {
				BaseShareTask YX_task = new BaseShareTask(context, info, UPLOAD_SHARE_ADDRESS, dto, new BaseShareTask.ShareTaskCallBack() {
					
					@Override
					public void onTaskSuccess() {
						shareToTarget(shareFlag, dto, position);
						shareBaseUtil.shareToYiXin(shareInfos.get(position).getStartClass());
						if(shareFlag == SHARE_TO_FRIEND) {
							shareToYX = true;
						}
					}
					
					@Override
					public void onTaskFail() {
						shareToTarget(shareFlag, dto, position);
						shareBaseUtil.shareToYiXin(shareInfos.get(position).getStartClass());
					}
					
					@Override
					public String onGetShareContent() {
						return TextUtils.isEmpty(shareBaseUtil.getYxShareContent()) ? shareBaseUtil.getShareContent() : shareBaseUtil.getYxShareContent();
					}
					
					@Override
					public void onShortUrlTaskFail() {
						shareProgressHandler.sendEmptyMessage(0);
						BaseToastV.getInstance(context).showToastLong("分享失败");
					}
					
					@Override
					public void ShortUrl(String shortUrl) {
						if(getShortUrlContent != null) {
							String content;
							// Key selection follows yxAppId as in shareContent: 2000 when it is
							// empty, 2001 when it is set.
							if (TextUtils.isEmpty(yxAppId)) {
								content = getShortUrlContent.getShareShortUrlContent(shortUrl, shareImageUrl, shareTitle, shareContent, shareMessage, shareActionName, 2000);
							} else {
								content = getShortUrlContent.getShareShortUrlContent(shortUrl, shareImageUrl, shareTitle, shareContent, shareMessage, shareActionName, 2001);
							}
							shareBaseUtil.setYXShareContent(content);
							shareBaseUtil.setYxWebPageUrl(shortUrl);
						}
					}
				}, shareFlag);
				ConcurrenceExcutor.getInstance().executeTaskIfNotExist(YX_task);
			}
		} else if (toAppName.equals("com.sina.weibo")) {
			if(shareToSinaWB) {
				shareProgressHandler.sendEmptyMessage(0);
				shareBaseUtil.shareToSinaWB();
			} else {
				BaseShareTask SINAWB_task = new BaseShareTask(context, info, UPLOAD_SHARE_ADDRESS, dto, new BaseShareTask.ShareTaskCallBack() {
					
					@Override
					public void onTaskSuccess() {
						shareToTarget(shareFlag, dto, position);
						shareBaseUtil.shareToSinaWB();
						if(shareFlag == SHARE_TO_FRIEND) {
							shareToSinaWB = true;
						}
					}
					
					@Override
					public void onTaskFail() {
						shareToTarget(shareFlag, dto, position);
						shareBaseUtil.shareToSinaWB();
					}
					
					@Override
					public String onGetShareContent() {
						return TextUtils.isEmpty(shareBaseUtil.getSinaWBShareContent()) ? shareBaseUtil.getShareContent() : shareBaseUtil.getSinaWBShareContent();
					}
					
					@Override
					public void onShortUrlTaskFail() {
						shareProgressHandler.sendEmptyMessage(0);
						BaseToastV.getInstance(context).showToastLong("分享失败");
					}
					
					@Override
					public void ShortUrl(String shortUrl) {
						if(getShortUrlContent != null) {
							// Both WB targets rebuild their text from key 2002, the key used for
							// them in setShareAppIdAndShareContent.
							String content = getShortUrlContent.getShareShortUrlContent(shortUrl, shareImageUrl, shareTitle, shareContent, shareMessage, shareActionName, 2002);
							shareBaseUtil.setSinaWBShareContent(content);
							shareBaseUtil.setSinaWBWebPageUrl(shortUrl);
						}
					}
				}, shareFlag);
				ConcurrenceExcutor.getInstance().executeTaskIfNotExist(SINAWB_task);
			}
		} else if (toAppName.equals("com.tencent.WBlog")) {
			if(shareToTXWB) {
				shareProgressHandler.sendEmptyMessage(0);
				shareBaseUtil.shareToTencentWB();
			} else {
				BaseShareTask TXWB_task = new BaseShareTask(context, info, UPLOAD_SHARE_ADDRESS, dto, new BaseShareTask.ShareTaskCallBack() {
					
					@Override
					public void onTaskSuccess() {
						shareToTarget(shareFlag, dto, position);
						shareBaseUtil.shareToTencentWB();
						if(shareFlag == SHARE_TO_FRIEND) {
							shareToTXWB = true;
						}
					}
					
					@Override
					public void onTaskFail() {
						shareToTarget(shareFlag, dto, position);
						shareBaseUtil.shareToTencentWB();
					}
					
					@Override
					public String onGetShareContent() {
						return TextUtils.isEmpty(shareBaseUtil.getTencentWBShareContent()) ? shareBaseUtil.getShareContent() : shareBaseUtil.getTencentWBShareContent();
					}
					
					@Override
					public void onShortUrlTaskFail() {
						shareProgressHandler.sendEmptyMessage(0);
						BaseToastV.getInstance(context).showToastLong("分享失败");
					}
					
					@Override
					public void ShortUrl(String shortUrl) {
						if(getShortUrlContent != null) {
							String content = getShortUrlContent.getShareShortUrlContent(shortUrl, shareImageUrl, shareTitle, shareContent, shareMessage, shareActionName, 2002);
							shareBaseUtil.setTencentWBShareContent(content);
							shareBaseUtil.setTencentWBWebPageUrl(shortUrl);
						}
					}
				}, shareFlag);
				ConcurrenceExcutor.getInstance().executeTaskIfNotExist(TXWB_task);
			}
		} else if (toAppName.equals("square")) {
			// After one successful square task the DTO takes the short URL that ShortUrl stored
			// under "square" and is committed again without a new upload.
			if(shareToSquare) {
				dto.setShareUrl(shareBaseUtil.getShareUrlMap().get("square"));
				shareToTarget(shareFlag, dto, position);
			} else {
				BaseShareTask square_task = new BaseShareTask(context, info, UPLOAD_SHARE_ADDRESS, dto, new BaseShareTask.ShareTaskCallBack() {
					
					@Override
					public void onTaskSuccess() {
						shareToTarget(shareFlag, dto, position);
						// Set on success whatever the flag, unlike the other targets, because this
						// branch is only reached through the SHARE_TO_SQUARE call.
						shareToSquare = true;
					}
					
					@Override
					public void onTaskFail() {
						shareToTarget(shareFlag, dto, position);
					}

					@Override
					public String onGetShareContent() {
					    return shareBaseUtil.getShareContent();
					}

					@Override
					public void onShortUrlTaskFail() {
						shareProgressHandler.sendEmptyMessage(0);
						BaseToastV.getInstance(context).showToastLong("分享失败");
					}

					@Override
					public void ShortUrl(String shortUrl) {
						if(getShortUrlContent != null) {
							String content = getShortUrlContent.getShareShortUrlContent(shortUrl, shareImageUrl, shareTitle, shareContent, shareMessage, shareActionName, 2003);
							// Stored in shareBaseUtil's maps keyed by the target name; the
							// "square" URL is read back above on later shares.
							shareBaseUtil.getShareUrlMap().put(toAppName, shortUrl);
							shareBaseUtil.getShareContentMap().put(toAppName, content);
						}
					}
				}, shareFlag);
				ConcurrenceExcutor.getInstance().executeTaskIfNotExist(square_task);
			}
		} else if(toOthersAppList != null && toOthersAppList.contains(toAppName)) {
			shareProgressHandler.sendEmptyMessage(0);
			shareBaseUtil.shareToOtherApps(toAppName);
		} else {
			BaseShareTask Other_task = new BaseShareTask(context, info, UPLOAD_SHARE_ADDRESS, dto, new BaseShareTask.ShareTaskCallBack() {
				
				@Override
				public void onTaskSuccess() {
					shareToTarget(shareFlag, dto, position);
					shareBaseUtil.shareToOtherApps(toAppName);
					// Added only on success, so a failed upload is tried again on the next share
					// to that package.
					toOthersAppList.add(toAppName);
				}
				
				@Override
				public void onTaskFail() {
					shareToTarget(shareFlag, dto, position);
					shareBaseUtil.shareToOtherApps(toAppName);
				}
				
				@Override
				public String onGetShareContent() {
					return TextUtils.isEmpty(shareBaseUtil.getShareContent()) ? shareBaseUtil.getDefaultShareContent() : shareBaseUtil.getShareContent();
				}
				
				@Override
				public void onShortUrlTaskFail() {
					shareProgressHandler.sendEmptyMessage(0);
					BaseToastV.getInstance(context).showToastLong("分享失败");
				}
				
				@Override
				public void ShortUrl(String shortUrl) {
					if(getShortUrlContent != null) {
						String content = getShortUrlContent.getShareShortUrlContent(shortUrl, shareImageUrl, shareTitle, shareContent, shareMessage, shareActionName, 2003);
						shareBaseUtil.getShareUrlMap().put(toAppName, shortUrl);
						shareBaseUtil.getShareContentMap().put(toAppName, content);
					}
				}
			}, shareFlag);
			ConcurrenceExcutor.getInstance().executeTaskIfNotExist(Other_task);
		}
	}
	
	/**
	 * Queues a background task that sends {"dto": <json>} to SHARESERVICEADDRESS. If ContextDTO
	 * has no web client, the exception is printed, the request is skipped and the payload is still
	 * logged.
	 */
	private void commitShareInfoToService(final ShareInfoDto dto) {
		BaseTask task = new BaseTask() {
			@Override
			public void doTask() throws JHException {
				JHHttpClient client = null ;
				try {
					client = ContextDTO.getWebClient();
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				}
					
					LogUtil.newInstance(context).info("JHShare", "{\"dto\":" + GsonUtil.format(dto) + "}");
			if (client != null) {
				client.setConnectTimeout(30000);
				client.setReadTimeout(90000);
				client.request(SHARESERVICEADDRESS, "{\"dto\":" + GsonUtil.format(dto) + "}");
			}
			
			}
			
		
			@Override
			public void success() {
				LogUtil.newInstance(context).info("JHShare", "share  sucess");
				super.success();
			}
			
			@Override
			public void fail(String errorMsg) {
				LogUtil.newInstance(context).info("JHShare", "share error" + errorMsg);
				super.fail(errorMsg);
			}
		};
		
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(task);
	}

	/**
	 * Each value comes from ShareAppIdController by key; absent or empty values are later treated
	 * as unconfigured through TextUtils.isEmpty.
	 */
	private void getShareAppIds() {
		wxAppId = ShareAppIdController.getShareAppId(context, "wxAppId");
		sinaAppWBId = ShareAppIdController.getShareAppId(context, "sinaWBAppId");
		qqAppId = ShareAppIdController.getShareAppId(context, "qqAppId");
		yxAppId = ShareAppIdController.getShareAppId(context, "yxAppId");
		rrAppId = ShareAppIdController.getShareAppId(context, "rrAppId");
		rrApiKey = ShareAppIdController.getShareAppId(context, "rrApiKey");
		rrSecretKey = ShareAppIdController.getShareAppId(context, "rrSecretKey");
	}
	
	@Override
	public void shareContentToOthers() {
		// -1 is the initial value, meaning no grid item was tapped in this view, so a toast is
		// shown instead of indexing shareInfos.
		if(getCurrentSharePosition() == -1) {
			BaseToastV.getInstance(this.context).showToastShort("分享失败");
			return;
		}
		shareToFriend(getCurrentSharePosition());
	}
	
	/**
	 * 该方法用于设置分享标题的显示
	 * @param visibility
	 */
	public void setShareTitleVisibility(int visibility) {
		// Throws if the layout has no share_list_title view, since the lookup result is used
		// unchecked.
		shareListTitle.setVisibility(visibility);
	}
	
	/**
	 * 该方法用于设置分享画面上面的分享线
	 * @param visibility
	 */
	public void setShareUpLineVisibility(int visibility) {
		share_line_up.setVisibility(visibility);
	}
	
	/**
	 * 该方法用于设置分享画面下面的分享线
	 * @param visibility
	 */
	public void setShareDownLineVisibility(int visibility) {
		share_line_down.setVisibility(visibility);
	}

	/**
	 * 获取手机中所有能够处理分享事件的应用列表
	 * @return 可供分享的应用信息列表
	 */
	private List<ShareInfo> getShareAppInfos() {
		// isLWAdded is static, so it is reset here. Otherwise a second ShareView in the same process
		// would never list 来往.
		isLWAdded = false;
		// Reset with isLWAdded so that a fresh scan can list QQ again.
		isQQFirst = true;
		List<ShareInfo> infos = new ArrayList<ShareInfo>();
		// Every ResolveInfo is one activity, so one package can appear several times; the
		// once-only guards below rely on that.
		List<ResolveInfo> shareApps = getLocalShareApps(context);
		if (shareApps != null && shareApps.size() > 0) {
			for (ResolveInfo info : shareApps) {
				String pName = info.activityInfo.packageName;
				//正则表达式验证企业应用包名
				Pattern enterprisePattern= Pattern.compile("^com\\.jh\\.APP[A-Za-z0-9]+\\.contact$"); 
				Matcher enterpriseMatcher =enterprisePattern.matcher(pName);
				LogUtil.newInstance(context).error("pName", "pName=" + pName);
				LogUtil.newInstance(context).error("info.activityInfo.name", "info.activityInfo.name=" + info.activityInfo.name);
				String aName = null;
				int resId = 0;
				Drawable resDrawable = null;
				// The RR package is skipped in the scan because the RR entry is appended at the
				// end from configuration instead.
				if (pName.equals("com.android.bluetooth")) {
					continue;
				} else if (!pName.equals("com.android.mms") && !pName.equals("com.sonyericsson.conversations")) {
					
					if (pName.equals("com.sina.weibo")) {
						aName = "新浪微博";
						resId = R.drawable.share_platform_sina;
					} else if (pName.equals("com.tencent.mobileqq")) {
						// The first QQ activity met takes the entry; later QQ activities fall
						// through with a null name and are dropped.
						if(isQQFirst) {
							isQQFirst = false;
							aName = "腾讯QQ";
							resId = R.drawable.share_platform_qq;
						}
					} else if (pName.equals("com.tencent.WBlog")) {
						aName = "腾讯微博";
						resId = R.drawable.share_platform_tencent;
					} else if (pName.equals("com.renren.mobile.android")) {
						continue;
					} else if (pName.equals("com.alibaba.android.babylon")) {
						if (!isLWAdded) {
							isLWAdded = true;
							aName = "来往";
							resId = R.drawable.share_platform_laiwang;
						}
					} else if (pName.equals("com.tencent.mm")) {
						// Without wxAppId only ShareImgUI is listed; with it the timeline activity
						// is listed too, under its own label. Any other activity of the package
						// gets no name and is dropped.
						if(TextUtils.isEmpty(wxAppId)) {
							if(info.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
								aName = "微信";
								resId = R.drawable.share_platform_wxfriend;
							}
						} else {
							if(info.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
								aName = "微信好友";
								resId = R.drawable.share_platform_wxfriend;
							}else if(info.activityInfo.name
									.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
								aName = "微信朋友圈";
								resId = R.drawable.share_platform_wxgroup;
							}
						}
					} else if(pName.equals("im.yixin")) {
						// With yxAppId set every activity of the package other than
						// ShareToSnsActivity takes the second label, so that package can add more
						// than one such entry.
						if(TextUtils.isEmpty(yxAppId)) {
							if(info.activityInfo.name.equals("im.yixin.activity.share.ShareToSnsActivity")) {
								aName = "易信";
								resId = R.drawable.share_platform_yx;
							}
						} else {
							if(info.activityInfo.name.equals("im.yixin.activity.share.ShareToSnsActivity")) {
								aName = "易信好友";
								resId = R.drawable.share_platform_yx;
							} else {
								aName = "易信朋友圈";
								resId = R.drawable.share_platform_yxfriend;
							}
						}
					} else if (enterpriseMatcher.find()&&!enterpriseSet.contains(info.activityInfo.packageName)) {
						// Enterprise apps use their own label and icon through resDrawable,
						// leaving resId at 0.
						aName = info.activityInfo.applicationInfo.loadLabel(getContext().getPackageManager()).toString();
						resDrawable = info.activityInfo.applicationInfo.loadIcon(getContext().getPackageManager());
						enterpriseSet.add(info.activityInfo.packageName);
					}
				} else {
					aName = "信息";
					resId = R.drawable.share_platform_sms;
				}
				// An entry needs a name, and this app's own package is never listed, whichever
				// branch named it.
				if(!TextUtils.isEmpty(aName) && !pName.equalsIgnoreCase(getContext().getPackageName())){
					ShareInfo shareInfo = new ShareInfo();
					shareInfo.setAppName(aName);
					shareInfo.setPackageName(pName);
					shareInfo.setStartClass(info.activityInfo.name);
					shareInfo.setResId(resId);
					shareInfo.setResDrawable(resDrawable);
					infos.add(shareInfo);
				}
			}
		}
		
		// Added whether or not the app is installed, with an empty start class, whenever all three
		// RR values are configured.
		if(!TextUtils.isEmpty(rrAppId) && !TextUtils.isEmpty(rrApiKey)
				&& !TextUtils.isEmpty(rrSecretKey)) {
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.setAppName("人人网");
			shareInfo.setPackageName("com.renren.mobile.android");
			shareInfo.setStartClass("");
			shareInfo.setResId(R.drawable.share_platform_renren);
			infos.add(shareInfo);
		}
		
		return infos;
	}
	
	/**
	 * 获取本地已经安装的可以处理分享事件的所有应用
	 * @param context
	 * @return 所有可以处理分享事件的应用
	 */
	private List<ResolveInfo> getLocalShareApps(Context context){
		// Lists the activities that accept an image share; flags 0 applies no extra match filter.
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		PackageManager packageManager = context.getPackageManager();
		return packageManager.queryIntentActivities(intent, 0);
	}

	/**
	 * GONE frees the button's space in the layout, unlike INVISIBLE.
	 */
	public void setCancleButtonVisibile(boolean isVisible) {
		if (isVisible)
			button.setVisibility(View.VISIBLE);
		else
			button.setVisibility(View.GONE);

	}

	@Override
	public void setGridView(int numColumns, int horizontalSpacing) {
		if (gridView != null) {
			gridView.setNumColumns(numColumns);
			gridView.setHorizontalSpacing(horizontalSpacing);
		}
	}
	
	//设置当前分享到职场圈的链接
	@Override
	public void setSquareShareUrl(String shareUrl) {
		squareUrl = shareUrl;
	}
	
	/**
	 * 该方法为最终的分享方法
	 * @param position
	 */

	public void shareToFriend(final int position) {
		ShareInfo info = shareInfos.get(position);
		final ShareInfoDto dto = new ShareInfoDto();
		dto.setAppId(AppSystem.getInstance().getAppId());
		dto.setAppName(AppSystem.getInstance().getAPPName());
		dto.setAppType(Apptype.getApptype());
		dto.setContent(shareBaseUtil.getShareContent());
		dto.setIUSInfoId(GUID.getGUID());
		dto.setPhotoUrl(shareBaseUtil.getShareImageUrl());
		dto.setSmPhotoUrl(shareBaseUtil.getShareImageUrl());
		dto.setSource(shareBaseUtil.getSourceType());
		dto.setTitle(shareBaseUtil.getShareTitle());

		dto.setUserIcon("");
		dto.setUserId(ContextDTO.getCurrentUserId());
		dto.setUserName("");
	
		uploadShareInfo("square", position, dto, SHARE_TO_SQUARE);		
		uploadShareInfo(info.getPackageName(), position, null, SHARE_TO_FRIEND);
	}
	
	/**
	 * The square path commits the DTO, and the friend path dismisses the dialog. sResult.success
	 * gets the tapped package name on both paths, so one share can report it twice.
	 */
	private void shareToTarget(int shareFlag, ShareInfoDto dto, int position) {
		if(shareFlag == SHARE_TO_SQUARE) {
			commitShareInfoToService(dto);
		} else {
			shareProgressHandler.sendEmptyMessage(0);
		}
		String packName = shareInfos.get(position).getPackageName();
		if(sResult != null) {
			sResult.success(packName);
		}
		if(!hasSetShareContent) {
			BaseToastV.getInstance(context).showToastLong("分享失败");
		} else {
			// Clearing squareUrl makes the next square upload fall back to the page URL unless
			// setSquareShareUrl is called again.
			squareUrl = "";
		}
	}
		
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);			
	}


	public int getCurrentSharePosition() {
		return currentSharePosition;
	}

	public void setCurrentSharePosition(int currentSharePosition) {
		this.currentSharePosition = currentSharePosition;
	}
	
	/**
	 * Shows the title with an underline and " >>" suffix; a tap opens linkUrl through the web
	 * component, using the context given here, not the view's own.
	 */
	@Override
	public void skipToWebContent(final Context context, String linkUrl, String linkTitle) {
		//跳转到网页链接
		final CusTomTable cusTomTable = new CusTomTable();
		cusTomTable.setHrefUrl(linkUrl);
		cusTomTable.setName(linkTitle);
		share_text_link.setText(linkTitle + " >>");
		share_text_link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		share_text_link.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NormalWebComponentReflection.executeStartHtmlActivity(context, cusTomTable, true);
			}
		});
	}
	
	public IShareShortUrlContent getGetShortUrlContent() {
		return getShortUrlContent;
	}
	
	@Override
	public void setGetShortUrlContent(IShareShortUrlContent getShortUrlContent) {
		this.getShortUrlContent = getShortUrlContent;
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the view. Any message,
	 * whatever its what, dismisses the dialog if it is showing, which lets background callbacks
	 * hand the dismissal to that thread.
	 */
	private Handler shareProgressHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(shareProgressDialog != null && shareProgressDialog.isShowing()) {
				shareProgressDialog.dismiss();
			}
		}
		
	};
	
	@Override
	public void clearTags() {
		shareToTXWB = false;
		shareToSinaWB = false;
		shareToYX = false;
		shareToRR = false;
		shareToLW = false;
		shareToQQ = false;
		shareToWX = false;
		shareToSquare = false;
		shareBaseUtil.setContext(context);
		toOthersAppList.clear();
		squareUrl = "";
	}
	
	/**
	 * Implemented by callers of the eight-argument setShareContent; success receives the tapped
	 * package name.
	 */
	public static interface shareResult {
		public void success(String type);
		public void faild();
		public void cancle();
	}
}
