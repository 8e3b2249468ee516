// Stand-in for gyf ImmersionBar's obfuscated twin `e` (hands on to ImmersionBar).
package com.gyf.barlibrary;

import android.app.Activity;

public final class e {
    private e() {
    }

    /** ImmersionBar.with */
    public static ImmersionBar a(Activity activity) {
        return ImmersionBar.with(activity);
    }
}
