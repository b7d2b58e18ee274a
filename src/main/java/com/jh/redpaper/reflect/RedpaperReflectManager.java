package com.jh.redpaper.reflect;

import android.content.Context;
import android.view.View;

import com.jh.publicshareinterface.callback.ShareContentEvent;
import com.jh.publicshareinterface.callback.cancleButton;
import com.jh.publicshareinterface.interfaces.IshareView;

/**
 * Reaches the share component from the red-envelope page: its panel is made by reflection, so the
 * page works (without sharing) in an app that lacks the component.
 */
public class RedpaperReflectManager {

    /**
     * Looked up by name; the class must implement IshareView and keep a public constructor that
     * takes a Context.
     */
    private static final String SHARE_VIEW = "com.jh.common.share.ShareView";

    /** The share panel, or null when the share component is not in the app. */
    public static IshareView getShareView(Context context) {
        try {
            // A constructor that throws arrives wrapped in a ReflectiveOperationException, so that
            // case also gives null.
            return (IshareView) Class.forName(SHARE_VIEW).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * The setters below need a view from getShareView. Any other view fails the cast with a
     * ClassCastException.
     */
    public static void setGridView(View shareView, int numColumns, int horizontalSpacing) {
        ((IshareView) shareView).setGridView(numColumns, horizontalSpacing);
    }

    public static void setShareViewCancelButton(View shareView, cancleButton listener) {
        ((IshareView) shareView).setCancleButton(listener);
    }

    public static void setShareContentEvent(View shareView, ShareContentEvent event) {
        ((IshareView) shareView).setShareContentEvent(event);
    }

    /** Whether any app can take a share, or null when the view is no share panel. */
    public static Object getShareSupportStatus(View shareView) {
        // A null view is no IshareView, so it also gives null.
        return shareView instanceof IshareView ? Boolean.valueOf(((IshareView) shareView).checkSupportShare()) : null;
    }
}
