package com.jh.publicshareinterface.model;

/**
 * The kind of app a share comes from (the AppType of a square share): this app is the Android
 * client.
 */
public class Apptype {

    /**
     * Always "android", sent as a square share's AppType.
     */
    public static String getApptype() {
        return "android";
    }
}
