// Stand-in for blankj AndroidUtilCode's RegexUtils.
package com.blankj.utilcode.util;

import java.util.regex.Pattern;

public final class RegexUtils {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private RegexUtils() {
    }

    /** 11 digits starting with 1 */
    public static boolean isMobileSimple(CharSequence input) {
        return input != null && MOBILE.matcher(input).matches();
    }
}
