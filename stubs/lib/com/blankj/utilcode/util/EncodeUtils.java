// Stand-in for blankj AndroidUtilCode's EncodeUtils.
package com.blankj.utilcode.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class EncodeUtils {
    private EncodeUtils() {
    }

    /** UTF-8; the input unchanged if it does not decode */
    public static String urlDecode(String input) {
        if (input == null) return "";
        try {
            return URLDecoder.decode(input, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
            return input;
        }
    }
}
