/*
 * Per-channel notification preferences: getter and setter pairs for show, sound and vibrate keyed
 * by channel id, a new-message check per channel, a home paper setter, and a lookup key.
 */
package com.jh.publicContactinterface;

public interface SettingInterface {
    public static final String SettingInterface = "SettingInterface";

    public boolean isNotifyShow(String channelId);

    public boolean isNotifySound(String channelId);

    public boolean isNotifyVibrate(String channelId);

    public void setIsNotifyShow(String channelId, boolean show);

    public void setIsNotifySound(String channelId, boolean sound);

    public void setIsNotifyVibrate(String channelId, boolean vibrate);

    public boolean hasNewMessage(String channelId);

    public void setHomePaper(String paper);
}
