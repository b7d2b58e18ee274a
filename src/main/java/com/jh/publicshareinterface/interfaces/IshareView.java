/*
 * Contract of a pluggable share panel. RedpaperActivity obtains an implementation through
 * RedpaperReflectManager and only uses it if it is also a View. It then sets the grid layout, a
 * cancel listener and a share-content event on it, and queries its share support. The nested
 * interface lets a caller supply share text built from a short URL and the other share fields.
 */
package com.jh.publicshareinterface.interfaces;

import android.content.Context;

import com.jh.publicshareinterface.callback.ShareContentEvent;
import com.jh.publicshareinterface.callback.cancleButton;

import java.util.HashMap;

public interface IshareView {
    /**
     * Called with a short URL plus the image, title, content, message, action name and content
     * key, and returns the text to share for that key.
     */
    public interface IShareShortUrlContent {
        public String getShareShortUrlContent(String shortUrl, String shareImageUrl,
                String shareTitle, String shareContent, String shareMessage,
                String shareActionName, int contentKey);
    }

    public boolean checkSupportShare();

    public void setShareContentEvent(ShareContentEvent event);

    public void setGetShortUrlContent(IShareShortUrlContent listener);

    /**
     * Sets the content to share; content is keyed by Integer.
     */
    public String setShareContentMap(String shareWebPageUrl, String shareTitle,
            HashMap<Integer, String> content, String shareImageUrl, String shareMessage,
            String shareActionName, int source);

    public void setCancleButton(cancleButton listenerCancel);

    public void setSquareShareUrl(String shareUrl);

    public void shareContentToOthers();

    /**
     * Columns and horizontal spacing of the share grid; RedpaperActivity passes 3 and 10.
     */
    public void setGridView(int numColumns, int horizontalSpacing);

    public void skipToWebContent(Context context, String webContentUrl,
            String webContentText);

    public void clearTags();
}
