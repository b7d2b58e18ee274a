/*
 * Read-only holder of the app's id on each share platform, plus the rr platform's API and secret
 * keys. The class has only getters, so any field that is never filled stays null.
 */
package com.jh.common.dto;

/**
 * The app's ids on the share platforms, as the share-app-id service gives them.
 */
public class AppKey {

    private String wxAppId;
    private String qqAppId;
    private String sinaWBAppId;
    private String yxAppId;
    private String rrAppId;
    private String rrApiKey;
    private String rrSecretKey;

    public String getWxAppId() {
        return wxAppId;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getSinaWBAppId() {
        return sinaWBAppId;
    }

    public String getYxAppId() {
        return yxAppId;
    }

    public String getRrAppId() {
        return rrAppId;
    }

    public String getRrApiKey() {
        return rrApiKey;
    }

    public String getRrSecretKey() {
        return rrSecretKey;
    }
}
