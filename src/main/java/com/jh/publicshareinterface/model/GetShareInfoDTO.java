/*
 * Plain holder for share information: a success flag, a message, and the share content, topic,
 * description, image address, target address and icon. Each field has a getter and a setter that
 * store and return values as given, with no validation or defaults beyond Java's.
 */
package com.jh.publicshareinterface.model;

public class GetShareInfoDTO {
    /**
     * Until set, IsSuccess is false and every String field is null.
     */
    private boolean IsSuccess;
    private String Message;
    private String ShareContent;
    private String ShareTopic; // 分享标签
    private String ShareDesc; // 分享描述
    private String ShareMessSrc; // 分享图片地址


    private String ShareGotoUrl; // 分享跳转地址
    
    private String Icon;

    /**
     * The boolean getter keeps the field's capitalised name, so the accessor reads isIsSuccess
     * rather than isSuccess.
     */
    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        IsSuccess = isSuccess;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getShareContent() {
        return ShareContent;
    }

    public void setShareContent(String shareContent) {
        ShareContent = shareContent;
    }

    public String getShareTopic() {
        return ShareTopic;
    }

    public void setShareTopic(String shareTopic) {
        ShareTopic = shareTopic;
    }

    public String getShareDesc() {
        return ShareDesc;
    }

    public void setShareDesc(String shareDesc) {
        ShareDesc = shareDesc;
    }

    public String getShareMessSrc() {
        return ShareMessSrc;
    }

    public void setShareMessSrc(String shareMessSrc) {
        ShareMessSrc = shareMessSrc;
    }

    public String getShareGotoUrl() {
        return ShareGotoUrl;
    }

    public void setShareGotoUrl(String shareGotoUrl) {
        ShareGotoUrl = shareGotoUrl;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }
}
