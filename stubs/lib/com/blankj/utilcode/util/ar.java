// Stand-in for blankj AndroidUtilCode's obfuscated SPUtils accessor (`ar`).
package com.blankj.utilcode.util;

public final class ar {
    private ar() {
    }

    /** SPUtils.getInstance() */
    public static SPUtils a() {
        return SPUtils.getInstance();
    }
}
