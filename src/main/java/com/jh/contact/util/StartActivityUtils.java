/*
 * Entry points other components use to open chat and service screens. Chat requests go straight to
 * ContactDetailActivity. The service list first loads the app's scenes on a background pool and
 * opens one of two activities, depending on how many scenes come back. Red packet and ad screens
 * are reached through a component lookup and through a class loaded by name. Screens started from
 * the application context carry FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
 * started outside an Activity context.
 */
package com.jh.contact.util;

import android.content.Context;
import android.content.Intent;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.component.getImpl.ImplerControl;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.CustomerServiceListActivity;
import com.jh.contact.CustomerServiceSceneActivity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.task.GetSceneTask;
import com.jh.contact.task.GetSceneUserTask;
import com.jh.contact.task.ICallBack;
import com.jh.net.NetStatus;
import com.jh.publicContactinterface.CCStartChatInterface;
import com.jh.publicContactinterface.callback.IServiceListCallBack;
import com.jh.redpaperinterface.constants.RedpaperConstants;
import com.jh.redpaperinterface.interfaces.IStartRedPaperHtml;
import com.jh.util.LogUtil;

import java.io.Serializable;
import java.util.List;

public class StartActivityUtils implements CCStartChatInterface{
    private static StartActivityUtils instance = new StartActivityUtils();
    /**
     * Runs GetSceneTask for startServiceList, and is built with a size of 10.
     */
    private ConcurrenceExcutor excutor = new ConcurrenceExcutor(10);
    private StartActivityUtils(){}
    public static StartActivityUtils getInstance(){
        return instance;
    }
    
    
    @Override
    public void startGroupChat(Context context, String squareId,String squareName) {
        // Opens the group chat for a square; the overload below also passes the full-screen flag.
        ContactDetailActivity.startActivity(context, squareId,squareName);
    }
    @Override
    public void startGroupChat(Context context, String squareId,
            String squareName, boolean fullScreen) {
        ContactDetailActivity.startActivity(context, squareId, squareName, fullScreen);
    }
    
    @Override
    public void startSingleChat(Context context, String userId, String appId,
            String userName, String iconPath) {
        ContactDetailActivity.startActivity(context, userId, appId, userName, iconPath);
        
    }
    @Override
    public void startSingleChat(Context context, String userId, String appId,
            String userName, String displayName, String position,
            String iconPath, String sceneName, String sceneId) {
        // The ContactDTO exists only to feed GetSceneUserTask.getUserName, which derives the shown
        // name from its fields and sceneName; the DTO itself is not passed on.
        ContactDTO contact = new ContactDTO();
        contact.setDisplayName(displayName);
        contact.setPosition(position);
        contact.setName(userName);
        
        ContactDetailActivity.startActivity(context, userId, appId, GetSceneUserTask.getUserName(contact, sceneName), iconPath, sceneId);
        
    }
    @Override
    public void startServiceList(final String appId, final IServiceListCallBack callBack) {
        // The callback's finish code reports the outcome: 1 for no network, 2 for a failed scene
        // fetch, 3 for a successful one.
        boolean network = NetStatus.isNetworkAvailable(AppSystem
                .getInstance().getContext());
        if(network){
            excutor.appendTask(new GetSceneTask(appId, "", new ICallBack<List<SceneDTO>>() {
                
                @Override
                public void success(List<SceneDTO> t) {
                    if(callBack!=null){
                        // Code 3 is sent before any activity starts, including when the returned
                        // list is null or empty and nothing opens.
                        callBack.finish(3);
                    }
                    if (t != null && t.size() > 0) {
                        Intent intent = new Intent();
                        Context mContext = AppSystem.getInstance().getContext();
                        // A single scene opens its service list directly with its type and name,
                        // while two or more open the scene picker with the whole list.
                        if (t.size() == 1) {
                            SceneDTO scene = t.get(0);
                            intent.setClass(mContext,
                                    CustomerServiceListActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("scene_type", scene.getSceneType());
                            intent.putExtra("scene_name", scene.getSceneName());
                            intent.putExtra("app_id", appId);
                            mContext.startActivity(intent);
                        } else {
                            intent.setClass(mContext,
                                    CustomerServiceSceneActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("app_id", appId);
                            // The cast needs the list object returned by GetSceneTask to be
                            // Serializable, or a ClassCastException is thrown.
                            intent.putExtra("scene_list", (Serializable) t);
                            mContext.startActivity(intent);
                        }
                    }
                }
                
                @Override
                public void fail(List<SceneDTO> t) {
                    if(callBack!=null){
                        callBack.finish(2);
                    }
                }
            }));
            
        }else{
            // Without a network no request is made, and only code 1 is reported.
            if(callBack!=null){
                callBack.finish(1);
            }
        }
    }
    
    
    public Intent getStartRedPacketInstent(String msgId,String from){
        // Stays null when no IStartRedPaperHtml implementation is found under the red paper
        // component name, so callers must check the result.
        Intent instent = null;
        Context context = AppSystem
                .getInstance().getContext();
        IStartRedPaperHtml redPaperStarter = (IStartRedPaperHtml) ImplerControl
                .getInstance()
                .getImpl(
                        RedpaperConstants.REDPAPERCOMPONENTNAME,
                        "IStartRedPaperHtml",
                        null);
        if (null != redPaperStarter) {
            instent = redPaperStarter
                    .getStartRedPaperHtmlInstent(context, msgId, from);
            instent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            LogUtil.println("--ContactReflection.java setRootActivity error ");
        }
        return instent;
    }
    
    
    @Override
    public void startAdList() {
        try {
            Intent i = new Intent();
            Context context = AppSystem.getInstance()
                    .getContext();
            // The class is loaded by name at runtime; when it is absent, the exception is caught
            // and printed and nothing opens.
            Class<?> adListActivityClass = Class.forName("com.jh.market.contact.activity.AdvertisiterListActivity");
            i.setClass(context, adListActivityClass);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The extras ask the list for the ad scene type, and their names and values must match
            // what the target activity reads.
            i.putExtra("scene_type", Constants.SCENE_TYPE_AD);
            i.putExtra("scene_name", "红包");
            i.putExtra("user_status", 0);
            i.putExtra("fromType", 1);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
