// Stand-in for blankj AndroidUtilCode's obfuscated BarUtils (`e`).
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class e {
    private e() {
    }

    /** getStatusBarHeight, in px */
    public static int a() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
