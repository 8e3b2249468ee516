// Stand-in for blankj AndroidUtilCode's obfuscated ActivityUtils (`a`).
package com.blankj.utilcode.util;

public final class a {
    private a() {
    }

    /** isActivityExistsInStack */
    public static boolean b(Class<?> clz) {
        return ActivityUtils.isActivityExistsInStack(clz);
    }
}
