/*
 * Hosts a red-envelope H5 page in a PublicClientWebView and bridges it to native share, gold and
 * login screens. onCreate reads the url, name and from extras, builds the views, attaches the
 * share panel, then loads the URL. The JS bridges and the ApplicationContext header depend on
 * isOwnAddress. WebView callbacks toggle the loading overlay, progress bar and failure layout, and
 * keep currentUrl up to date; the back logic in return2Click and the retry in fail2click both read
 * it.
 */
package com.jh.redpaper.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redpapercomponet.R;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.component.getImpl.ImplerControl;
import com.jh.net.NetStatus;
import com.jh.publicContactinterface.CCStartChatInterface;
import com.jh.publicshareinterface.callback.ShareContentEvent;
import com.jh.publicshareinterface.callback.cancleButton;
import com.jh.publicshareinterface.interfaces.IshareView;
import com.jh.redpaper.jsinterface.GotoLocalGoldMain;
import com.jh.redpaper.jsinterface.GotoLocalLoginPage;
import com.jh.redpaper.jsinterface.ShowRedpaper2Share;
import com.jh.redpaper.reflect.RedpaperReflectManager;
import com.jh.util.view.PublicClientWebView;
import com.jh.utils.NetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedpaperActivity extends BaseCollectActivity  implements View.OnClickListener{
    private LinearLayout redpaper_content_loading_faild,redpaper_content_share_ll_addview;
    private ImageView iv_retu; // 返回按钮
    private TextView tv_title; // 标题
    private String titlestr;
    private ProgressBar webProgress;
    private Animation loadAnimaton;
    private LinearLayout redpaper_content_loading;
    /**
     * Time in ms of the last no-network toast. Starting at 1 makes the first difference exceed
     * 2000, so the first toast always shows.
     */
    private long lastTime = 1;
    private PublicClientWebView mWebView;
    private String url;
    /**
     * Set at the first load and on each shouldOverrideUrlLoading. return2Click matches wallet
     * paths in it, and fail2click reloads it.
     */
    private String currentUrl;  //当前界面的url 
    /**
     * Stays empty unless the first URL is an own address. In that case it carries the
     * ApplicationContext header for that load and for retries of own addresses.
     */
    Map<String, String> extraHeaders = new HashMap<String, String>();
    private View shareView; // 分享的view
    /**
     * True only when the reflected share panel is a real View. Its value is copied into
     * ShowRedpaper2Share when the bridges are built, so later changes are not seen there.
     */
    private boolean hasShare = false;
    /**
     * Replaced by the intent's "from" extra, which may be null.
     */
    private String fromWhere = "";  //来自的界面  web表示从作者的app 进入的  notice 表示从公告进入的
    
    cancleButton cancleListener = new cancleButton() {
        @Override
        public void click() {
            hideShareView();
        }
    }; // 点击取消的监听对象

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.redapaperhtml);
        // Extras are read first because initView sets the title from titlestr. initShareView must
        // run before initWebView because the redpaper bridge captures shareView and hasShare when
        // it is constructed.
        getDateFromPrePage();
        initView();
        initShareView();
        initWebView();
    }



    private void initView() {
        redpaper_content_loading = (LinearLayout) findViewById(R.id.redpaper_content_loading);
        redpaper_content_loading_faild = (LinearLayout) findViewById(R.id.redpaper_content_loading_faild);
        redpaper_content_loading_faild.setOnClickListener(this);
        loadAnimaton = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
        ImageView redpaper_content_loading_image = (ImageView) findViewById(R.id.redpaper_content_loading_image); // 加载动画图片
        // The spinner overlay stays until the first onPageStarted hides it.
        redpaper_content_loading_image.startAnimation(loadAnimaton);
        iv_retu = (ImageView) findViewById(R.id.iv_retu);
        iv_retu.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mWebView = (PublicClientWebView) findViewById(R.id.redpaper_webview);
        webProgress = (ProgressBar) findViewById(R.id.webProgress);
        
        redpaper_content_share_ll_addview = (LinearLayout) findViewById(R.id.redpaper_content_share_ll_addview);
        
        tv_title.setText(getTitleStr());
    }

    private void initWebView() {
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webProgress.setProgress(newProgress);
            }
        };
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webProgress.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A page start swaps the spinner overlay for the thin progress bar, and
                // onPageFinished hides the bar again.
                redpaper_content_loading.setVisibility(View.GONE);
                webProgress.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // A failure hides the page and shows the retry layout; tapping it goes through
                // onClick to fail2click.
                mWebView.setVisibility(View.GONE);
                redpaper_content_loading.setVisibility(View.GONE);
                redpaper_content_loading_faild.setVisibility(View.VISIBLE);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                currentUrl = url; //加载的不管什么页面 ，重置当前url
                // The bridges stay only while one of our own addresses loads.
                if (isOwnAddress(url)) {
                    addRedJsInterface(view);
                } else {
                    view.removeJavascriptInterface("redpaper");
                    view.removeJavascriptInterface("redpaper_gold");
                    view.removeJavascriptInterface("redpaper_login");
                }
                // The base client returns false, so the WebView still loads the URL itself; only
                // the bridge set and currentUrl change here.
                return super.shouldOverrideUrlLoading(view, url);
            }

        };
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(chromeClient);
        // Bridges and the context header are added only when the first URL's scheme, host and port
        // match a configured address, so other pages get neither; later loads keep the bridges
        // only on such addresses.
        if (isOwnAddress(url)) {
            addRedJsInterface(mWebView);
            extraHeaders.put("ApplicationContext", ContextDTO.getEncodedString());
        }
        mWebView.loadUrl(url, extraHeaders);
        // loadUrl does not pass through shouldOverrideUrlLoading, so currentUrl is set here for
        // the first page.
        currentUrl = url;
    }
    
    /**
     * Compares scheme and host case-insensitively and the port exactly against the Advertisement
     * and BTPAddress bases, ignoring paths. Uri.getPort gives -1 when no port is written. So a
     * base without a port and a target with an explicit port 443 do not match, even for https.
     * Empty targets and bases lacking a host or scheme never match.
     */
    private boolean isOwnAddress(String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        Uri targetUri = Uri.parse(target);
        String[] keys = {"Advertisement", "BTPAddress"};
        for (String key : keys) {
            String base = AddressConfig.getInstance().getAddress(key);
            if (TextUtils.isEmpty(base)) {
                continue;
            }
            Uri baseUri = Uri.parse(base);
            if (baseUri.getHost() != null && baseUri.getScheme() != null
                    && baseUri.getHost().equalsIgnoreCase(targetUri.getHost())
                    && baseUri.getScheme().equalsIgnoreCase(targetUri.getScheme())
                    && baseUri.getPort() == targetUri.getPort()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers the bridges as redpaper, redpaper_gold and redpaper_login. The removals in
     * shouldOverrideUrlLoading use the same names, so a rename here needs the same change there.
     */
    private void addRedJsInterface(WebView mWebView){
        mWebView.addJavascriptInterface(new ShowRedpaper2Share(shareView, hasShare,mWebView,this,redpaper_content_share_ll_addview),"redpaper");
        mWebView.addJavascriptInterface(new GotoLocalGoldMain(this),"redpaper_gold");
        mWebView.addJavascriptInterface(new GotoLocalLoginPage(this),"redpaper_login");
    }

    /**
     * 初始化分享
     */
    public void initShareView() {
       // The share panel comes from another component through reflection and may be absent.
       IshareView shareViewObj= RedpaperReflectManager.getShareView(this);
       // Besides being non-null, the object must be a View so it can be added to the layout;
       // otherwise the placeholder branch runs.
       if(shareViewObj != null && shareViewObj instanceof View) {
           hasShare = true;
           shareView = (View)shareViewObj;
           redpaper_content_share_ll_addview.addView(shareView);
           // Share targets in 3 columns, 10 apart.
           RedpaperReflectManager.setGridView(shareView, 3, 10);
           RedpaperReflectManager.setShareViewCancelButton(shareView, cancleListener);
           RedpaperReflectManager.setShareContentEvent(shareView, new ShareContentEvent() {
            @Override
            public void getShareContent() {
                if (!NetStatus.hasNet(RedpaperActivity.this)) {
                    // Example: after a no-network toast at time t, a tap at t+1500 ms shows
                    // nothing. A tap at t+2500 ms shows the toast again and resets lastTime.
                    if (System.currentTimeMillis() - lastTime > 2000) {
                        Toast.makeText(RedpaperActivity.this,
                                "没有网络，无法分享内容", Toast.LENGTH_SHORT).show();
                        lastTime = System.currentTimeMillis();
                    }
                } else {
                   
                   // The status comes back as an Object. Only a Boolean false shows the
                   // no-share-app toast; null or any other type shows nothing.
                   Object shareStatus= RedpaperReflectManager.getShareSupportStatus(shareView);
                   if(shareStatus !=null && shareStatus instanceof Boolean) {
                       boolean status = (boolean)shareStatus;  //true可以分享  false不可以分享
                       if(!status) {
                           Toast.makeText(RedpaperActivity.this,
                                   "您手机上没有安装支持分享的软件", Toast.LENGTH_SHORT).show(); 
                       }
                   }
                }
            }
        });
           
       }
       else {
           // A blank View keeps shareView non-null for hideShareView and the redpaper bridge when
           // no share panel exists, while hasShare stays false.
           shareView =   new View(this);
       }

    }
    /**
     * 隐藏分享的view 
     */
    private void hideShareView() {
        // Acts only while the panel container is visible, so repeated cancel or back presses do
        // nothing. Both views are hidden, then shareView gets a 500 ms downward slide by its own
        // height.
        if (redpaper_content_share_ll_addview.getVisibility() == View.VISIBLE) {
                shareView.setVisibility(View.GONE);
                redpaper_content_share_ll_addview.setVisibility(View.GONE);
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0, 0, 0, shareView.getHeight());
                translateAnimation.setDuration(500);
                shareView.startAnimation(translateAnimation);
        }
    }
    
    /**
     * A missing extra leaves its field null. getTitleStr turns a null title into an empty string,
     * and a null fromWhere takes the app branch of return2Click.
     */
    private void getDateFromPrePage() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");            
            titlestr = intent.getStringExtra("name");            
            fromWhere = intent.getStringExtra("from");            
        }
    }
    
    @Override
    public void onClick(View v) {
        // Views are compared by identity, so only these two registered views are handled.
        if(v == redpaper_content_loading_faild){
            fail2click();//请求失败时再次请求
        }else if(v == iv_retu){
             return2Click();//返回按钮点击事件
        }
    }
    
    /**
     * Back logic. For notice entries, the envelope page closes and opens the ad list, while the
     * detail page closes. For app entries, the envelope page goes back in history or closes, while
     * the detail page closes and reopens this activity from the initial URL. Always returns true.
     */
    private boolean return2Click(){
            boolean isWebHistory = mWebView.canGoBack();
            // Matching is case-insensitive because both sides are upper-cased. The envelope check
            // needs a slash before Wallet, while the detail check does not. A null fromWhere falls
            // to the else branch because the literal is the receiver of equals.
            if("notice".equals(fromWhere)) {
                if(!TextUtils.isEmpty(currentUrl) 
                        && currentUrl.toUpperCase().contains("/Wallet/RemindWallet".toUpperCase())) { 
                    //领红包界面 ，直接返回
                    finish();
                    // finish() does not end this method, so the ad list is started after the
                    // activity is marked finishing.
                    doReflect2ADlist();  //返回广告群界面
                    return true ;
                }
                else if(!TextUtils.isEmpty(currentUrl) 
                        && currentUrl.toUpperCase().contains("Wallet/WalletDetail".toUpperCase())) { 
                    //查看单个红包的ui
                    finish();  
                    return true ;
                  }
            }else { 
                if(!TextUtils.isEmpty(currentUrl) 
                        && currentUrl.toUpperCase().contains("/Wallet/RemindWallet".toUpperCase())) { 
                    //从APP直接进入的领红包界面
                    if(isWebHistory) {
                        mWebView.goBack();
                        System.out.println("--goback 297");
                        return true ;
                     }
                    else {
                        //是最后一个那么直接退出 
                        finish(); 
                        return true ;
                    }
                }
                else if(!TextUtils.isEmpty(currentUrl) 
                        && currentUrl.toUpperCase().contains("Wallet/WalletDetail".toUpperCase())) {
                    //从APP直接进入的查看单个红包的ui
                    finish();
                    // Back from the detail page rebuilds a fresh activity on the original url with
                    // from set to web, leaving this WebView's history behind.
                    String name = "红包";
                    Intent intent = new Intent(this, RedpaperActivity.class);
                    intent.putExtra("url", this.url);
                    intent.putExtra("name", name);
                    intent.putExtra("from", "web");
                    startActivity(intent);
                    return true ;
                }
            }
            // Reached for pages that are neither envelope nor detail.
            if (isWebHistory) {
                mWebView.goBack();
                return true ;
            } else {
                finish();
                // Relaunches the app when this was the task's last activity.
                dealStartApp(currentUrl);
                return true ;
            }

    }
    

    /**
     * Retries only when mWebView exists and the network is up; otherwise the failure layout stays.
     * The header map is sent only if currentUrl is an own address. The loading overlay is shown
     * again, and the next onPageStarted hides it.
     */
    private void fail2click(){
            if (mWebView != null) {
                if (NetUtils.isNetworkConnected(this)) {
                    try {
                        mWebView.loadUrl(currentUrl, isOwnAddress(currentUrl) ? extraHeaders : new HashMap<String, String>());
                        mWebView.setVisibility(View.VISIBLE);
                        redpaper_content_loading.setVisibility(View.VISIBLE);
                        redpaper_content_loading_faild.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
    }
    

    /**点击返回，如果没有activity的话启动app主界面
     * @param url
     */
    private void dealStartApp(String url) {
        // Reads up to two running tasks. If none are returned, or the first task reports at most
        // one activity, it starts the app's launcher intent with FLAG_ACTIVITY_CLEAR_TOP. Example:
        // numActivities 1 relaunches the main screen, while 3 starts nothing.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(2);
        if (tasks == null || tasks.get(0).numActivities <= 1) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
    
    /**
     * Looks up the contact component's chat implementation by its key. If none is registered it
     * only logs, so back from a notice envelope then just closes the page.
     */
    private void doReflect2ADlist(){
        CCStartChatInterface ccStartChatInterface = (CCStartChatInterface) ImplerControl.getInstance().getImpl("contact",
                CCStartChatInterface.CCStartChatInterface, null);
        if (ccStartChatInterface != null) {
            ccStartChatInterface.startAdList();
        }else{
            System.out.println("--doReflect2ADlist error");
        }
    }

    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
                boolean result ;
              // Back first closes an open share panel; a second back reaches return2Click, which
              // always consumes the key. Other keys go to the base class.
              if (keyCode == KeyEvent.KEYCODE_BACK && redpaper_content_share_ll_addview.getVisibility() == View.VISIBLE) {  
                  hideShareView();
                  result = true ;
              }
              else {
                result =  keyCode == KeyEvent.KEYCODE_BACK? return2Click():super.onKeyDown(keyCode, event);  
              }
             return result ;
    }

    
    private String getTitleStr(){
        if(titlestr == null){
            return "";
        }
        return titlestr ;
    }
    
    private String handAddress(String hrefUrl,String messageId){
        String appID = AppSystem.getInstance().getAppId();
        String userId = ContextDTO.getUserId();
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String deviceId =  tm.getDeviceId();
        String appName =  AppSystem.getInstance().getAPPName();
        String curChangeOrg = "00000000-0000-0000-0000-000000000000";
        boolean isAnnonLog =  true ;
        if(ILoginService.getIntance().isUserLogin()){
            isAnnonLog = false ;
        }
        
       String returnStr =  hrefUrl+"userId="+userId+"&appId="+appID+"&isAnnon="+isAnnonLog+"&deviceId="+deviceId+"&os=android&msgId="+Uri.encode(messageId)+"&curChangeOrg="+curChangeOrg+"&appName="+Uri.encode(appName);
        return returnStr ;
    }

}
