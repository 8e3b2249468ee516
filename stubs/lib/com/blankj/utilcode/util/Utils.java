// Stand-in for blankj AndroidUtilCode's Utils: keeps the Application, tracks its activities and foreground state.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Utils {

    public interface OnAppStatusChangedListener {
        void onForeground();

        void onBackground();
    }

    private static Application app;
    /** Open activities, oldest first. */
    static final List<Activity> ACTIVITIES = new ArrayList<>();
    static final Map<Object, OnAppStatusChangedListener> STATUS_LISTENERS = new LinkedHashMap<>();
    private static int startedCount;

    private Utils() {
    }

    public static void init(Application application) {
        if (application == null || app == application) return;
        // a new Application (a new run) starts with no activities or listeners
        app = application;
        ACTIVITIES.clear();
        STATUS_LISTENERS.clear();
        startedCount = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ACTIVITIES.remove(activity);
                ACTIVITIES.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (startedCount++ == 0 && !activity.isChangingConfigurations()) {
                    for (OnAppStatusChangedListener l : new ArrayList<>(STATUS_LISTENERS.values())) l.onForeground();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // the resumed activity becomes the top one
                ACTIVITIES.remove(activity);
                ACTIVITIES.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedCount > 0 && --startedCount == 0 && !activity.isChangingConfigurations()) {
                    for (OnAppStatusChangedListener l : new ArrayList<>(STATUS_LISTENERS.values())) l.onBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ACTIVITIES.remove(activity);
            }
        });
    }

    /** The Application given to init, or the running one if that differs. */
    public static Application getApp() {
        try {
            Object current = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (current instanceof Application) init((Application) current);
        } catch (ReflectiveOperationException ignored) {
        }
        if (app == null) throw new IllegalStateException("Utils.init(app) was not called");
        return app;
    }
}
