/*
 * Receives raw socket packets and acts on those whose xns field marks them as square messages;
 * every other packet goes to an optional IShareMessageHandler. By cmd, join and quit replies
 * update the joined state in AdvertiseSetting and fire the matching CallBack, send replies report
 * the message id and time, and pushes are decoded into a MessageBody. A pushed message becomes a
 * ChatMsgEntity that is handed to a detail thread on a pool and stored in the local database. It
 * is also shown as a notification when the app is locked or in the background, and offered to the
 * registered observers. getInstance has to run before registerSquareMessage so the SocketApi
 * exists.
 */
package com.jh.contact.util;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.MessageObserver;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SquareMessageHandler implements IMessageHandler {
    /**
     * Created when the class loads; getInstance only fills in the static SocketApi.
     */
    private static SquareMessageHandler instance = new SquareMessageHandler();
    private static SocketApi socketApi;
    /**
     * Keyed by the observer's class name, so one observer per class is kept: adding a second
     * instance of a class replaces the first, and removing any instance of that class removes
     * whichever one is stored.
     */
    private Map<String, MessageObserver> observers = new HashMap<String, MessageObserver>();
    private AdvertiseSetting setting = AdvertiseSetting.getInstance();
    private CallBack joinCallBack;
    private CallBack quitCallBack;
    private CallBack sendCallBack;
    private CallBack receiveCallBack;
    private IShareMessageHandler handler;

    /**
     * Detail threads for pushed messages run on this executor, which is built with a size of 10.
     */
    private ConcurrenceExcutor excutor = new ConcurrenceExcutor(10);

    private SquareMessageHandler() {

    }

    public void addObserver(MessageObserver observer) {
        observers.put(observer.getClass().getName(), observer);
    }

    public void removeObserver(MessageObserver observer) {
        observers.remove(observer.getClass().getName());
    }

    public void clearAllObserver() {
        observers.clear();
    }

    /**
     * The SocketApi is created lazily from the application context on the first call;
     * registerSquareMessage and unregeditSquareMessage rely on it being set.
     */
    public static SquareMessageHandler getInstance() {
        if (socketApi == null) {
            socketApi = SocketApi.getInstance(AppSystem.getInstance()
                    .getContext());
        }
        return instance;
    }

    public void registerSquareMessage() {
        socketApi.add(instance);
    }

    public void unregeditSquareMessage() {
        socketApi.remove(instance);
    }

    @Override
    public void handleMessage(MessagePacket message) {

    }

    @Override
    public void handleMessage(long packId) {
        boolean square = false;
        try {
            // Header fields of the native packet are read by name, and all later reads use the
            // same packId, so the packet has to stay alive until the finally block.
            String sXns = jni_socket_api.GetCommand(packId, "xns");
            String appId = jni_socket_api.GetCommand(packId, "appid");
            square = isSquareMessage(sXns);
            if (square) {
                String sCmd = jni_socket_api.GetCommand(packId, "cmd");
                String ret = jni_socket_api.GetCommand(packId, "ret");
                String squareid = jni_socket_api.GetCommand(packId, "squareid");
                if (isJoinSquareMessage(sCmd)) {
                    // A reply without a squareid is ignored entirely: nothing is saved and no
                    // callback fires.
                    if (!TextUtils.isEmpty(squareid)) {
                        // Only ret "1" records the join for the current user, but the callback
                        // still gets squareid and ret for any other value.
                        if ("1".equals(ret)) {
                            setting.setIsJoinedSquare(
                                    ContextDTO.getCurrentUserId(), squareid,
                                    true);
                        }
                        if (joinCallBack != null) {
                            joinCallBack.callBack(squareid, ret);
                        }
                    }
                } else if (isJoinNotifyMessage(sCmd)) {

                } else if (isQuitSquareMessage(sCmd)) {
                    if (!TextUtils.isEmpty(squareid)) {
                        if ("1".equals(ret)) {
                            setting.setIsJoinedSquare(
                                    ContextDTO.getCurrentUserId(), squareid,
                                    false);
                        }
                        if (quitCallBack != null) {
                            quitCallBack.callBack(squareid, ret);
                        }
                    }
                } else if (isQuitNotifyMessage(sCmd)) {

                } else if (isSendSquareMessage(sCmd)) {
                    // Send replies only report squareid, msgid, ret and the parsed send time to
                    // sendCallBack; nothing is saved.
                    String guid = jni_socket_api
                            .GetCommand(packId, "msgid");
                    String sendtime = jni_socket_api
                            .GetCommand(packId, "sendtime");
                    Date parseDate = CCCommonUtils.parseDate(sendtime);
                    if (!TextUtils.isEmpty(squareid)) {
                        if (sendCallBack != null) {
                            sendCallBack.callBack(squareid, guid, ret,
                                    parseDate);
                        }
                    }

                } else if (isPushSquareMessage(sCmd)) {
                    if (!TextUtils.isEmpty(squareid)) {

                        // Pushes for squares the current user has not joined are dropped.
                        boolean isJoinedSquare = setting.isJoinedSquare(
                                ContextDTO.getCurrentUserId(), squareid);
                        if (!isJoinedSquare) {
                            return;
                        }
                        // The message body is read as raw bytes and decoded as GBK before it is
                        // parsed as JSON into a MessageBody.
                        String sData = new String(jni_socket_api
                                .GetCommand_GBK(packId, "msg"), "gbk");
                        String sendtime = jni_socket_api
                                .GetCommand(packId, "sendtime");
                        Date parseDate = CCCommonUtils.parseDate(sendtime);
                        sData = sData.replaceAll("\ufffd6\ufffd2", " ");
                        MessageBody msgBody = GsonUtil.fromJson(
                                sData, MessageBody.class);
                        // Types rejected by CCCommonUtils.isSupportedType end handling here,
                        // before the topic is marked unread.
                        if (!CCCommonUtils.isSupportedType(msgBody.getType())) {
                            return;
                        }
                        setting.setSquareTopicIsRead(
                                ContextDTO.getCurrentUserId(), squareid, false);
                        // The date comes from the packet's sendtime header, and the squareid and
                        // appid from the header are also copied onto the body.
                        msgBody.setDate(parseDate.getTime());
                        msgBody.setSquareId(squareid);
                        msgBody.setSquareAppid(appId);
                        handleMessage(msgBody);
                    }
                }
            } else if (handler != null) {
                // Packets outside the square namespace are not destroyed here; releasing them is
                // left to the share handler.
                handler.handleShareMessage(packId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Every square packet is destroyed, also after an early return or a failed parse.
            if (square) {
                jni_socket_api.DestroyPacket(packId);
            }
        }
    }

    /**
     * Public entry for a decoded MessageBody, also used by the push branch above.
     */
    public void handleMessage(MessageBody msgBody) {
        ChatMsgEntity entity = initChatMsgEntity(msgBody);
        ContactDetailThread thread = new ContactDetailThread(entity);

        // 交给并发线程池执行
        excutor.appendTask(thread);
        try {
            // 往本地数据库插入数据
            ChatMsgEntity tempEntity = (ChatMsgEntity) entity.clone();
            NewlyContactsHelper.getInstance().insert(tempEntity);
        } catch (CloneNotSupportedException e) {
            // A clone failure is only printed, and the message still goes on to the notification
            // and the observers.
            e.printStackTrace();
        }

        boolean hasHandle = false;
        List<MessageBody> list = new ArrayList<MessageBody>();
        list.add(msgBody);

        // 锁屏或不在前台时显示通知
        Context con = AppSystem.getInstance().getContext();
        if (NetUtils.isKeyguard(con) || !CCCommonUtils.isRunningForeground(con)) {
            NotificationUtilAdviews.getInstance().showNotification(list);
        }

        // Every observer except DefaultSquareMsgObserver gets the message whatever earlier ones
        // returned, and hasHandle only records whether at least one returned true. E.g. if A
        // returns false and B returns true, both run and the default observer is skipped.
        Set<Entry<String, MessageObserver>> entrySet = observers.entrySet();
        for (Entry<String, MessageObserver> entry : entrySet) {
            MessageObserver observer = entry.getValue();
            if (observer instanceof DefaultSquareMsgObserver) {
                continue;
            }
            if (!hasHandle) {
                hasHandle = observer.onMessage(list);
            } else {
                observer.onMessage(list);
            }
        }
        // The default observer is a fallback, called only when no other observer returned true.
        if (!hasHandle) {
            MessageObserver defaultObserver = observers
                    .get(DefaultSquareMsgObserver.class.getName());
            if (defaultObserver != null) {
                defaultObserver.onMessage(list);
            }
        }
    }

    /**
     * Builds an incoming, unread entity owned by the current user, with the sender's id, name,
     * icon and scene type kept in its ContactDTO.
     */
    private ChatMsgEntity initChatMsgEntity(MessageBody body) {
        ContactDTO contact = new ContactDTO();
        contact.setUserid(body.getFromid());
        contact.setName(body.getUserName());
        contact.setSceneType(body.getSceneType());
        contact.setUrl(body.getIconPath());
        contact.setUserid(body.getFromid());

        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setDate(new Date(body.getDate()));
        entity.setUrl(body.getUrl());
        entity.setImg(body.getImageUrl());
        entity.setMessage(body.getMessage());
        entity.setUserid(ContextDTO.getCurrentUserId());
        entity.setType(body.getType());
        entity.setOurSelf(false);
        entity.setComMeg(1);
        entity.setRead(false);
        entity.setContactDTO(contact);
        entity.setMsgid(body.getMsgId());
        entity.setSoundTime(body.getSoundtime());
        entity.setSceneType(body.getSceneType());
        entity.setSquareAppId(body.getSquareAppid());
        entity.setSquareId(body.getSquareId());
        entity.setSquareName(body.getSquareName());
        return entity;
    }

    /**
     * All namespace and command checks ignore case.
     */
    private boolean isSquareMessage(String sXns) {
        return "XNS_SQUARE_MSG".equalsIgnoreCase(sXns);
    }

    private boolean isJoinSquareMessage(String sCmd) {
        return "JOIN_SQUARE".equalsIgnoreCase(sCmd);
    }

    private boolean isJoinNotifyMessage(String sCmd) {
        return "JOIN_SQUARE_NOTIFY_ALL".equalsIgnoreCase(sCmd);
    }

    private boolean isQuitSquareMessage(String sCmd) {
        return "QUIT_SQUARE".equalsIgnoreCase(sCmd);
    }

    private boolean isQuitNotifyMessage(String sCmd) {
        return "QUIT_SQUARE_NOTIFY_ALL".equalsIgnoreCase(sCmd);
    }

    private boolean isSendSquareMessage(String sCmd) {
        return "SEND_MSG".equalsIgnoreCase(sCmd);
    }

    private boolean isPushSquareMessage(String sCmd) {
        return "PUSH_MSG".equalsIgnoreCase(sCmd);
    }

    public CallBack getJoinCallBack() {
        return joinCallBack;
    }

    public void setJoinCallBack(CallBack joinCallBack) {
        this.joinCallBack = joinCallBack;
    }

    public CallBack getQuitCallBack() {
        return quitCallBack;
    }

    public void setQuitCallBack(CallBack quitCallBack) {
        this.quitCallBack = quitCallBack;
    }

    public CallBack getSendCallBack() {
        return sendCallBack;
    }

    public void setSendCallBack(CallBack sendCallBack) {
        this.sendCallBack = sendCallBack;
    }

    public CallBack getReceiveCallBack() {
        return receiveCallBack;
    }

    public void setReceiveCallBack(CallBack receiveCallBack) {
        this.receiveCallBack = receiveCallBack;
    }

    /**
     * Arguments depend on the event: join and quit pass squareid and ret, while send passes
     * squareid, msgid, ret and the parsed Date.
     */
    public static abstract class CallBack {
        public abstract void callBack(Object... objects);
    }

    public IShareMessageHandler getHandler() {
        return handler;
    }

    /**
     * This handler receives every packet whose xns is not the square namespace.
     */
    public void setHandler(IShareMessageHandler handler) {
        this.handler = handler;
    }

}
