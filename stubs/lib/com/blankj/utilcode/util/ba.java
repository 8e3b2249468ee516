// Stand-in for blankj AndroidUtilCode's obfuscated TimeUtils (`ba`).
package com.blankj.utilcode.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ba {
    private ba() {
    }

    /** millis2String, "yyyy-MM-dd HH:mm:ss" */
    public static String a(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
