/*
 * Keeps a lazily created, process-wide registry of activities, so that exit can finish every one
 * still alive in a single call. All methods are synchronized, so registration and exit may come
 * from different threads.
 */
package com.privobex.android.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开过的 Activity，退出应用时统一关闭
 */
public class ManageApplication {

    private static ManageApplication instance;

    // Weak references, because callers never remove an activity; a destroyed one can then be
    // collected.
    private final List<WeakReference<Activity>> activityList = new ArrayList<>();

    private ManageApplication() {
    }

    /**
     * The class-level lock keeps two first callers from creating two registries.
     */
    public static synchronized ManageApplication getInstance() {
        if (instance == null) {
            instance = new ManageApplication();
        }
        return instance;
    }

    /**
     * 添加 Activity
     */
    public synchronized void addActivity(Activity activity) {
        activityList.add(new WeakReference<>(activity));
    }

    /**
     * 关闭所有还在的 Activity
     */
    public synchronized void exit() {
        for (WeakReference<Activity> ref : activityList) {
            Activity activity = ref.get();
            // Activities that were already collected or are already finishing are skipped, so
            // finish is not called on them again.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing drops every reference, so activities added afterwards start a fresh list.
        activityList.clear();
    }
}
