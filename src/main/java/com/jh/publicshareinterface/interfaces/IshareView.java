package com.jh.publicshareinterface.interfaces;

import android.content.Context;

import com.jh.publicshareinterface.callback.ShareContentEvent;
import com.jh.publicshareinterface.callback.cancleButton;

import java.util.HashMap;

/**
 * Share panel contract; RedpaperActivity casts an implementation to View, so implementations must
 * also be views to be shown.
 */
public interface IshareView {
    /**
     * Builds the share text once a short URL is available.
     */
    public interface IShareShortUrlContent {
        public String getShareShortUrlContent(String publishId, String ownerId,
                String publishConetent, String shortUrl, String longUrl,
                String userId, int version);
    }

    /**
     * False when no installed app supports sharing.
     */
    public boolean checkSupportShare();

    public void setShareContentEvent(ShareContentEvent event);

    public void setGetShortUrlContent(IShareShortUrlContent listener);

    /**
     * Sets the content to share; intentMap is keyed by Integer.
     */
    public String setShareContentMap(String title, String content,
            HashMap<Integer, String> intentMap, String url, String tags,
            String longUrl, int shareType);

    public void setCancleButton(cancleButton listenerCancel);

    public void setSquareShareUrl(String shareUrl);

    public void shareContentToOthers();

    /**
     * Grid size of share targets; RedpaperActivity passes 3 columns and 10 rows.
     */
    public void setGridView(int column, int row);

    public void skipToWebContent(Context mContext, String webContentUrl,
            String webContentText);

    public void clearTags();
}
