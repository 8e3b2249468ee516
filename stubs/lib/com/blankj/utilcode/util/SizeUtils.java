// Stand-in for blankj AndroidUtilCode's SizeUtils.
package com.blankj.utilcode.util;

import android.util.TypedValue;

public final class SizeUtils {
    private SizeUtils() {
    }

    public static int dp2px(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Utils.getApp().getResources().getDisplayMetrics()) + 0.5f);
    }

    /** as a float size */
    public static float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Utils.getApp().getResources().getDisplayMetrics());
    }
}
