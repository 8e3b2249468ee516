// Stand-in for blankj AndroidUtilCode's obfuscated KeyboardUtils (`ae`).
package com.blankj.utilcode.util;

import android.app.Activity;

public final class ae {
    private ae() {
    }

    /** hideSoftInput */
    public static void b(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }
}
