// Stand-in for blankj AndroidUtilCode's ActivityUtils (the activity-stack query).
package com.blankj.utilcode.util;

import android.app.Activity;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** Whether an activity of exactly this class is open (created and not destroyed). */
    public static boolean isActivityExistsInStack(Class<?> clz) {
        Utils.getApp();
        for (Activity activity : Utils.ACTIVITIES) {
            if (activity.getClass().equals(clz) && !activity.isFinishing() && !activity.isDestroyed()) return true;
        }
        return false;
    }
}
