/*
 * Write-only carrier of one share post: callers fill it through setters, and nothing in the class
 * reads the fields back. Its values are therefore used only by whatever serialises the object, and
 * each string field left unset stays null.
 */
package com.jh.common.dto;

/**
 * A share posted to the square (IUS AddPicFromUrl); the field names are the service's JSON names.
 */
public class ShareInfoDto {

    private String AppId;
    private String AppName;
    private String AppType;
    private String Content;
    private String IUSInfoId;
    private String PhotoUrl;
    private String SmPhotoUrl;
    /**
     * Source is a primitive int, so if never set it is 0, while unset string fields are null.
     */
    private int Source;
    private String Title;
    private String UserIcon;
    private String UserId;
    private String UserName;
    private String ShareUrl;

    public void setAppId(String appId) {
        // Each field name differs from its parameter only in case, so the plain assignment sets
        // the field without needing this.
        AppId = appId;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public void setAppType(String appType) {
        AppType = appType;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setIUSInfoId(String iusInfoId) {
        IUSInfoId = iusInfoId;
    }

    public void setPhotoUrl(String photoUrl) {
        PhotoUrl = photoUrl;
    }

    public void setSmPhotoUrl(String smPhotoUrl) {
        SmPhotoUrl = smPhotoUrl;
    }

    public void setSource(int source) {
        Source = source;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setUserIcon(String userIcon) {
        UserIcon = userIcon;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }
}
