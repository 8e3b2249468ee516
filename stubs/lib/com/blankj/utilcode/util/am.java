// Stand-in for blankj AndroidUtilCode's obfuscated RegexUtils (`am`).
package com.blankj.utilcode.util;

import java.util.regex.Pattern;

public final class am {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private am() {
    }

    /** isMobileSimple: 11 digits starting with 1 */
    public static boolean a(CharSequence input) {
        return input != null && MOBILE.matcher(input).matches();
    }
}
