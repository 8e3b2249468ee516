// Stand-in for blankj AndroidUtilCode's obfuscated SizeUtils (`r`).
package com.blankj.utilcode.util;

import android.util.TypedValue;

public final class r {
    private r() {
    }

    /** dp2px */
    public static int a(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Utils.getApp().getResources().getDisplayMetrics()) + 0.5f);
    }

    /** sp2px, as a float size */
    public static float c(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Utils.getApp().getResources().getDisplayMetrics());
    }
}
