/*
 * Builds the full request URLs for the remote services by appending a fixed service path to a base
 * address. The base is looked up by key in AddressConfig ("JQYXAddress", "SNSAddress" or
 * "DSSAddress"), except for the user-info URL, which uses the separate CBC address accessor. Each
 * getter repeats the lookup on every call, so a changed configuration shows up in the next URL
 * built.
 */
package com.jh.contact.util;

import com.jh.common.app.application.AddressConfig;

/**
 * 集中构造各服务的网络请求地址
 **/
public class HttpUtils {

    /**
     * These three constants are resolved once, when the class is first loaded. Unlike the getters
     * below, they keep that first value even if the configured address changes later.
     */
    public static final String AD_URL_BASE = AddressConfig.getInstance().getAddress("JQYXAddress");
    public static final String SNS_BASE = AddressConfig.getInstance().getAddress("SNSAddress");
    public static final String DSS_BASE = AddressConfig.getInstance().getAddress("DSSAddress");

    /**
     * The private constructor prevents instances; every member is static.
     */
    private HttpUtils() {

    }

    /**
     * Returns the configured base for the given key. Callers append a path that has no leading
     * slash, so the base must already end with one for the joined URL to be well formed.
     */
    private static String getBaseAddress(String name) {
        return AddressConfig.getInstance().getAddress(name);
    }

    public static String getAdReplyURL() {
        return getBaseAddress("JQYXAddress") + "Jinher.AMP.ADM.SV.MessageReplySV.svc/GetReply";
    }

    public static String getGoldSubledgerURL(){
        return getBaseAddress("JQYXAddress") + "Jinher.AMP.ADM.SV.MessageReplySV.svc/GoldSubLedger";
    }

    public static String getHistorySquareChatURL() {
        return getBaseAddress("SNSAddress") + "Jinher.AMP.SNS.SV.ChatQuery.svc/GetSquareHistoryChat";
    }

    /**
     * This base comes from getCBCAddress() rather than a key lookup, so it can't be swapped by
     * editing the key strings used elsewhere in this class.
     */
    public static String getUserInfosURL() {
        return AddressConfig.getInstance().getCBCAddress() + "Jinher.AMP.CBC.SV.UserSV.svc/GetAppUserInfos";
    }

    public static String getScenesURL() {
        return getBaseAddress("SNSAddress") + "Jinher.AMP.SNS.SV.AppSceneQuerySV.svc/GetScenes";
    }

    public static String getSceneUserURL() {
        return getBaseAddress("SNSAddress") + "Jinher.AMP.SNS.SV.AppSceneUserQuerySV.svc/GetSceneUser";
    }

    public static String getAllSceneUserURL() {
        return getBaseAddress("SNSAddress") + "Jinher.AMP.SNS.SV.AppSceneUserQuerySV.svc/GetAppSceneUser";
    }

    public static String getSingleUserSceneInfoURL() {
        return getBaseAddress("SNSAddress") + "Jinher.AMP.SNS.SV.AppSceneUserQuerySV.svc/GetSceneUserInfo";
    }

    public static String getUserLocationURL() {
        return getBaseAddress("DSSAddress") + "Jinher.AMP.DSS.BP.SocialBP.svc/GetUserLocationList";
    }

    public static String getSceneUsersByIndexURL() {
        return getBaseAddress("SNSAddress") + "Jinher.AMP.SNS.SV.AppSceneUserQuerySV.svc/GetSceneUsersByIndex";
    }

    /**
     * The path targets the cross-app online-user query on the SNS service.
     */
    public static String getNearYouUserURL() {
        return getBaseAddress("SNSAddress") + "Jinher.AMP.SNS.SV.AppOnlineUserQuerySV.svc/GetOnlineUserCrossApp";
    }

    public static String getCollectedSquareURL() {
        return getBaseAddress("SNSAddress") + "Jinher.AMP.SNS.SV.AppContactQuerySV.svc/GetAllFromContact";
    }

    public static String getCollectSquareURL() {
        return getBaseAddress("SNSAddress") + "Jinher.AMP.SNS.SV.AppContactQuerySV.svc/AddToContact";
    }

    public static String getRemoveSquareURL() {
        return getBaseAddress("SNSAddress") + "Jinher.AMP.SNS.SV.AppContactQuerySV.svc/RemoveFromContact";
    }


    public static String getTopicURL() {
        return getBaseAddress("SNSAddress") + "Jinher.AMP.SNS.SV.TopicQuerySV.svc/GetAllFromTopic";
    }

    /**
     * 分派客服
     */
    public static String getAssignServiceUserURL() {
        // The path goes through the SNS message proxy service rather than a query service.
        return getBaseAddress("SNSAddress") + "Jinher.AMP.SNS.SV.MessageProxySV.svc/AssignServiceUser";
    }
}
