// Stand-in for blankj AndroidUtilCode's obfuscated ScreenUtils (`as`).
package com.blankj.utilcode.util;

public final class as {
    private as() {
    }

    /** getScreenWidth, in px */
    public static int a() {
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }
}
