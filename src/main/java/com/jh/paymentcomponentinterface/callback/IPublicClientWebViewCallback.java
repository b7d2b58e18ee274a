/*
 * Callbacks a WebView host exposes to page scripts and to its own WebView clients. They cover page
 * lifecycle and progress events, half and full progress markers, and order, join, share, gold-pay
 * and info-edit actions. A hook also registers extra JavaScript interfaces when a page starts
 * loading.
 */
package com.jh.paymentcomponentinterface.callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**java端供js调的callback（公共的）
 */
public interface IPublicClientWebViewCallback {
    /**
     * 页面开始加载的时候添加的额外的js供js端调用
     * @param webView
     */
    public void addJavascriptInterfaceExt(WebView webView);

    public void gotoMyOrderHtml();

    public void notifyJoin(String html);

    public void shareGame();

    public void onProgressChanged(WebView view, int newProgress);

    public void onPageStarted(WebView view, String url, Bitmap favicon);

    public void saveGoldPayData(String msgId);

    public void onPageFinished(WebView view, String url);

    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl);

    public void shouldOverrideUrlLoading(WebView view, String url);

    public void loadProgressHalf(WebView view);

    public void loadProgressFull(WebView view);

    public void setModifyInfo(String inputType, String descInfo);
}
