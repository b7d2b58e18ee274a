/*
 * Shared constants for the contact module: int codes for message type, send state, chat type, user
 * type and list refresh, plus string keys, broadcast actions, file names and cache directory
 * paths. The int and literal String fields are compile-time constants that callers inline.
 * STORAGE_PATH and the paths built from it are not: they are computed once, when the interface is
 * first initialized, from the directory AppSystem returns. They are joined by plain concatenation,
 * so an app directory of /x/ gives /x/.Cache/Image/ for the image cache.
 */
package com.jh.contact.util;

import com.jh.common.app.application.AppSystem;

public interface Constants {

    /** 发消息中的类型 */
    int MES_TEXT = 0;
    /**
     * The message type codes are not contiguous (0, 1, 2, 5, 7, 8), so code that switches on the
     * type should not assume a dense range.
     */
    int MES_AUDIO = 1;
    int MES_IMAGE = 2;
    int MES_LINK = 5;
    int MES_PICTXT = 7;
    int MES_DRAFT = 8;

    /** 消息发送中发送状态 */
    int MES_LOADING = 0;
    /**
     * The send-state codes 0–2 reuse the same numbers as MES_TEXT, MES_AUDIO and MES_IMAGE. An int
     * alone does not say which group it belongs to; the field it was stored in does.
     */
    int MES_SUCCESS = 1;
    int MES_FAIL = 2;

    /** 无效值 */
    int MES_INVALID = -10;

    /** 聊天类型 群聊 单聊 */
    int CHAT_GROUP = 0;
    int CHAT_SINGLE = 1;

    /**
     * CLIENT_ANDROID and USER_STATUS_ONLINE are the string "1", not an int, so they are compared
     * with equals rather than against the int codes.
     */
    String CLIENT_ANDROID = "1";
    String ISREAD = "isread";
    String FROMTYPE = "fromType";// 发起聊天
    String RESULT = "result";
    /***************************************/
    /************ SDcard缓存路径 ****************/
    /**
     * 默认的SDcard路径
     */
    String STORAGE_PATH = AppSystem.getInstance().getAppDirPath();
    /**
     * 界面缓存路径
     */
    String STORAGE_PATH_CACHE = STORAGE_PATH + ".Cache/";

    /**
     * 保存图片的缓存路径
     */
    String STORAGE_PATH_CACHE_IMAGE = STORAGE_PATH_CACHE + "Image/";
    /**
     * 拍照缓存(裁剪用途)
     */
    String STORAGE_PATH_CACHE_PHOTO_IMAGE = STORAGE_PATH_CACHE + "PhotoImage/";

    /** 通讯录业务常量 */

    String SUB_ID = "subId";
    /** 通讯录详情传值的key */
    String CONTACT_DTO = "ContactDTO";
    String SQUARE_ID = "squareid";

    String CLEAR_DB = "clear_db";
    String SCENE_HAS_GET_HEAD = "scene_has_get_head";

    /**
     * 通讯录应用ID key 和 value
     */
    String APP_ID = "app_id";
    String APPID_XML = "appId.xml";
    /**
     * 通讯录详情对象的key
     */
    String CONTACT_DETAILS_BEAN = "contact_details_bean";

    /** 场景消息对象的key */
    String SCENE_NAME = "scene_name";
    String SCENE_INDEX = "scene_index";
    String SCENE_LIST = "scene_list";
    String SCENE_TYPE = "scene_type";
    /**
     * Scene types are matched as whole strings. SCENE_TYPE_SYS is a readable word, while the other
     * four use identifier-form strings.
     */
    String SCENE_TYPE_AD = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";// 广告
    String SCENE_TYPE_SERVICE_ZHUSHOU = "8239b3e5-1875-e97d-718e-f148cb510b58";// 新服务助手
    String SCENE_TYPE_VISITOR = "06280482-6e76-4de1-8dc9-8db3f91f55ac"; // 访客
    String SCENE_TYPE_CONTACT = "1920af7d-2aae-416c-a5e7-bcd108f91455";
    String SCENE_TYPE_SYS = "system_msg";// 系统消息

    /** 广播的action */
    String CONTACT_BROADCAST_ACTION = "com.jh.CONTACT_BROADCAST_ACTION";
    String NOTIFY_CLICK_BROADCAST = "com.jh.NOTIFY_CLICK_BROADCAST";// 点击通知广播

    /** 如果传该值，表示是从通知广播类传来，而不是redirectActivity */
    String FROM_NOTICE = "from_notice";

    /**** 拍视频 start_media****/
    String START_MEDIA = "start_media";
    /**** 释放拍视频或录音资源release_media*****/
    String RELEASE_MEDIA = "release_media";

    /**** 发红包START_RED_PACKET *****/
    String START_RED_PACKET = "start_red_packet";

    /** 判断只收广告消息但不收提醒消息的标志 */
    String NO_CS_MSG = "no_cs_msg";

    /** 判断只收广告消息但不收消息的标志 */
    String NO_AD_MSG = "no_ad_msg";

    /** 判断只收专属客服消息但不收广告消息的标志 */
    String NO_AD_CS_MSG = "no_ad_cs_msg";

    int FROMTYPE_OTHER = 0;// 发起聊天
    int FROMTYPE_NOTIFY = 1;// 通知跳转

    /** 用户类型 */
    int IU_USER = 1;// 正式用户
    /**
     * User types run from 1 to 4 with no 0, so an int field left at its default value matches none
     * of them.
     */
    int IU_CUSTOMER_NPC = 2;// npc用户
    int IU_LOGIN_VISITOR = 3;// 登录访客
    int IU_VISITOR = 4;// 访客

    /** 消息是否被已读(渐变颜色样式用) **/
    int MES_RECIVE = 0;
    int MES_UNREAD = 1;

    /** 回复消息的类型 */
    int REPLY_AD = 1;
    int REPLY_OTHER = 0;

    /**
     * 标星好友:mark=1标星;mark=0未标星;mark=-10无效值
     */
    int STAR_MARK = 1;

    /**
     * 更新和刷新
     */
    int UPDATE_LIST = 0;
    int NO_UPDATE = 1;
    int REFRESH_LIST = 2;

    /**
     * 消息状态：在线
     */
    String USER_STATUS_ONLINE = "1";
    String USER_STATUS = "user_status";

    /** 首页tab标签 */
    String HOME_TAB_INDEX = "home_tab_index";

    /** 是否是特殊应用广场进入聊天的标示 */
    String IS_SPECIAL_APP_SQUARE = "isSpecialAppSquare";

    /**
     * 特殊系统消息
     */
    String SPECIAL_SYS_MSG_NEWS = "news";

    /**
     * 用户登录后的字典数据表搜索
     */
    int USER_EXIST = 11;
    /**
     * At 11 and -11, these two values collide with no other int code in this interface.
     */
    int USER_NOT_EXIST = -11;

    /** 场景sort数据 */
    String SCENE_LIST_XML = "contactScene.xml";
    String SCENE_LIST_NODE_NAME = "note";

    String CONTACT_MYSELF_SEND = "contact_myself_send";
    String CONTACT_SORT_LETTER = "☆";
    String CONTACT_DETAILS = "contact_details";
    String CONTACT_DETAILS_ID = "contact_details_id";
    String CONTACT_DETAILS_CARD = "contact_details_card";
}
