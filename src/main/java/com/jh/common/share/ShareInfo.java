/*
 * Plain holder for one share target: the name shown, the package and activity class to start, and
 * the icon as either a resource id or a drawable. ShareAdapter uses resId when it is non-zero and
 * falls back to resDrawable otherwise.
 */
package com.jh.common.share;

import android.graphics.drawable.Drawable;

/**
 * One share target of the panel: the app, the activity that takes the share and its icon.
 */
public class ShareInfo {

    private String appName;
    private String packageName;
    private String startClass;
    /**
     * 0, the default, makes the adapter show resDrawable instead.
     */
    private int resId;
    private Drawable resDrawable;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getStartClass() {
        return startClass;
    }

    public void setStartClass(String startClass) {
        this.startClass = startClass;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public Drawable getResDrawable() {
        return resDrawable;
    }

    public void setResDrawable(Drawable resDrawable) {
        this.resDrawable = resDrawable;
    }
}
