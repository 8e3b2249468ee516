// Stand-in for blankj AndroidUtilCode's obfuscated SPUtils accessor (`ar`), kept for the ad-free time's one call (XsApp.setFreeTime).
package com.blankj.utilcode.util;

public final class ar {
    private ar() {
    }

    /** SPUtils.getInstance() */
    public static SPUtils a() {
        return SPUtils.getInstance();
    }
}
