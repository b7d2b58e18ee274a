/*
 * Entry points the chat component offers to other modules: single chats (two overloads, one
 * carrying forwarding data), group chats with an optional public flag, a service list reported
 * through IServiceListCallBack, and the ad group list. RedpaperActivity looks up an implementation
 * through ImplerControl under "contact" with the constant below as key, and calls startAdList.
 */
package com.jh.publicContactinterface;

import android.content.Context;

import com.jh.publicContactinterface.callback.IServiceListCallBack;

public interface CCStartChatInterface {

    public static final String CCStartChatInterface = "CCStartChatInterface";

    public void startSingleChat(Context context, String icon, String userId,
            String channelId, String channelName);

    public void startGroupChat(Context context, String channelId,
            String channelName);
    
    public void startGroupChat(Context context, String channelId,
            String channelName, boolean isPublic);

    public void startServiceList(String deptId, IServiceListCallBack callBack);
    
    /**聊天类，跳转广告群
     */
    public void startAdList();

    /**预留拓展，聊天类给外部应用提供的插件接口
     * @param context
     * @param userId
     * @param ids
     * @param dataType 取值为public的channelId , user的userId
     * @param gotoType 取值为single（转发给发布订阅公众号对话） , payOrder（转发成功后发送信息咨询支付订单的情况）
     * @param params  需要转发出去的一些参数，每个接口不同由调用者具体了解
     */
    public void startSingleChat(Context context, String userId, String ids,
            String dataType, String gotoType, String params,String icon,String nickName,String extra);
}
