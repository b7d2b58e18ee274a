/*
 * Builds Intents that open RedpaperActivity on a red-envelope H5 page. The three-argument builder
 * defaults the title to 红包 and delegates to the four-argument one. That builder picks the
 * RemindWallet or WalletList base from the Advertisement address by fromWhere and appends user,
 * app, login and device parameters through handAddress. The group-sale builder instead builds a
 * ShareRedEnvelopesList URL on BTPAddress with user, app and session ids. Each Intent carries url,
 * name and from extras, which RedpaperActivity reads back.
 */
package com.jh.redpaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.redpaper.activity.RedpaperActivity;
import com.jh.redpaperinterface.interfaces.IStartRedPaperHtml;

public class StartRedPaperHtmlImpl implements  IStartRedPaperHtml{

    /**
     * Stored by each Intent builder and read by handAddress for the telephony service, so
     * handAddress only works after a builder has set it.
     */
    Context context ;
  
    @Override
    public Intent getStartRedPaperHtmlInstent(Context context, String msgId,String fromWhere) {
        return getStartRedPaperHtmlInstent(context,msgId,fromWhere,"红包");
    }
    
    @Override
    public Intent getStartRedPaperHtmlInstent(Context context, String msgId, String fromWhere,String name) {
        this.context = context;
       String receiveRedPaperUrl = AddressConfig.getInstance().getAddress("Advertisement") + "Wallet/RemindWallet?";
       String openRedPaperUrl = AddressConfig.getInstance().getAddress("Advertisement") + "Wallet/WalletList?";
           String url = "";
           // Example: fromWhere notice gives a Wallet/RemindWallet? URL, while web or any other
           // non-null value gives Wallet/WalletList?. fromWhere must be non-null because equals is
           // called on it.
           if(fromWhere.equals("notice")) {//点击黄色公告进入
               url = handAddress(receiveRedPaperUrl,msgId);
           }
           else {//点击广告群menu  红包进入
               url = handAddress(openRedPaperUrl,msgId);
           }
       // The extra keys url, name and from must match the keys RedpaperActivity.getDateFromPrePage
       // reads.
       Intent intent = new Intent(context, RedpaperActivity.class);
       intent.putExtra("url", url); // 红包的H5 地址拼装
       intent.putExtra("name", name); // 进入红包界面der时候设置标题
       intent.putExtra("from", fromWhere); // 进入红包界面的来源 web 和 notice (开始跳到的界面一样 领红包界面  但是有区别)
        return intent;
    }

    @Override
    public Intent getStartGroupSaleRedPaperInstent(Context context, String fromActivity) {
        this.context = context;
        Intent intent = new Intent(context, RedpaperActivity.class);
        // Unlike handAddress, this URL carries the session id, has no device id or login flag, and
        // encodes none of its values.
        intent.putExtra(
                "url",
                AddressConfig.getInstance().getAddress("BTPAddress")
                        + "ShareRedEnvelope/ShareRedEnvelopesList?userId=" + ContextDTO.getCurrentUserId() + "&appId="
                        + AppSystem.getInstance().getAppId() + "&sessionId=" + ContextDTO.getCurrentSessionId()
                        + "&os=android");
        intent.putExtra("name", "众销红包");
        intent.putExtra("from", fromActivity);
        return intent;
    }
    
    
    /**决定了加载不同页面的url的拼装方式
     * @param hrefUrl 领红包的url，查看单个回来url
     * @param messageId
     * @return
     */
    private String handAddress(String hrefUrl,String messageId){
        String appID = AppSystem.getInstance().getAppId();
        String userId = ContextDTO.getUserId();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId =  tm.getDeviceId();
        String appName =  AppSystem.getInstance().getAPPName();
        String curChangeOrg = "00000000-0000-0000-0000-000000000000";
        boolean isAnnonLog =  true ;
        // isAnnon is sent as the text true or false. It is true unless the login service reports a
        // logged-in user.
        if(ILoginService.getIntance().isUserLogin()){
            isAnnonLog = false ;
        }
        
       // The message id and app name are URL-encoded; the other values are ids and flags.
       String returnStr =  hrefUrl+"userId="+userId+"&appId="+appID+"&isAnnon="+isAnnonLog+"&deviceId="+deviceId+"&os=android&msgId="+Uri.encode(messageId)+"&curChangeOrg="+curChangeOrg+"&appName="+Uri.encode(appName);
        return returnStr ;
    }


}
