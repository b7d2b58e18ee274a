/*
 * Keeps two static registries of live activities: a map holding at most one activity per class
 * name, and a plain list. Each registry has a finish method that calls finish on every non-null
 * entry and then empties it.
 */
package com.jh.contact.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * activity的管理器
 *
 */
public class ContactActivityManager {
    private static ContactActivityManager instance = new ContactActivityManager();
    private Map<String, Activity> activityMap;
    private ArrayList<Activity> remindAndDetail;

    private ContactActivityManager() {
        activityMap = new HashMap<String, Activity>();
        remindAndDetail = new ArrayList<Activity>();
    }

    /**
     * 原生特有的activity在界面进行add
     * @param activity
     */
    public static void addActivity(Activity activity){
        // Keyed by class name, so adding a second instance of the same class replaces the first,
        // and only the newer one is finished by finishAll.
        instance.activityMap.put(activity.getClass().getName(), activity);
    }

    /**
     * 原生特有的activity在界面进行，retain
     * @param activity
     */
    public static void removeActivity(Activity activity){
        // Removes by class name, so this also drops a different instance of the same class that
        // replaced this one.
        instance.activityMap.remove(activity.getClass().getName());
    }

    /**
     * 程序退出时把所有的activity都退出
     */
    public static void finishAll() {
        for (Activity activity : instance.activityMap.values()) {
            if (null != activity) {
                activity.finish();
            }
        }
        instance.activityMap.clear();
    }
    
    public static void addToRemindAndDetail(Activity activity){
        // The list keeps duplicates and is only emptied by finishRemindAndDetail.
        instance.remindAndDetail.add(activity);
    }
    
    public static void finishRemindAndDetail(){
        for (Activity activity : instance.remindAndDetail) {
            if (null != activity) {
                activity.finish();
            }
        }
        instance.remindAndDetail.clear();
    }

}
