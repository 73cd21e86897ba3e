/*
 * Singleton that remembers the most recently set Activity through a weak reference, so it does not
 * keep a finished Activity in memory; getCurrentActivity returns null when none was set or the
 * reference was cleared.
 */
package com.bm001.jfe.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录当前处于前台的Activity
 */
public class ActivityManager {

    private static final ActivityManager sInstance = new ActivityManager();

    private WeakReference<Activity> currentActivity;

    public static ActivityManager getInstance() {
        return sInstance;
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
