/*
 * Contract for the object behind the payment component's WebView JavaScript bridges. It receives
 * page-triggered actions such as recharge, gold and cash payment, store Alipay, contact start,
 * sharing and app loading, and it mirrors the WebViewClient and WebChromeClient callbacks.
 * setWebView hands it the view and setCallback hands it an IPublicClientWebViewCallback. Unlike
 * that interface, shouldOverrideUrlLoading here returns a boolean.
 */
package com.jh.paymentcomponentinterface.callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**支付组件中所有的webview的js接口的实现取决于interface的实现类（子类）要实现的接口类
 */
public interface IWebViewCallback {
    /**
     * Holds the interface's own name as a string, the same key pattern CCStartChatInterface uses
     * when it is passed to ImplerControl.getImpl.
     */
    String IWebViewCallback = "IWebViewCallback";

    public void gotoRecharge(String msgId);
    
    public void goldPay(String htmlObj);
    
    public void cashPay(String htmlObj , String orderId);
    
    public void getGold(String htmlObj);
    
    public String getUserId_2();
    
    public void storeAlipay(String htmlObj);

    public void setWebView(WebView webView);

    public void addJavascriptInterfaceExt(WebView webView);

    public void onProgressChanged(WebView view, int newProgress);

    public void onPageStarted(WebView view, String url, Bitmap favicon);

    public void onPageFinished(WebView view, String url);

    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl);

    public boolean shouldOverrideUrlLoading(WebView view, String url);

    public void startContact(String _channelId, String _channelName);

    public void setCallback(IPublicClientWebViewCallback callback);

    public boolean queryNetStatus();
    
    public void notifyJoin(String html);
    
    public void shareGame();

    public void showGoldWithCount(String count);

    public void GoldInfo(String message);
    
    public void update();
    
    public void share(String shareUrl, String shareSubUrl);

    public void loadApp(String msgId);
}
