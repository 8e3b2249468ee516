// Stand-in for blankj AndroidUtilCode's obfuscated EncodeUtils (`u`).
package com.blankj.utilcode.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class u {
    private u() {
    }

    /** urlDecode (UTF-8); the input unchanged if it does not decode */
    public static String b(String input) {
        if (input == null) return "";
        try {
            return URLDecoder.decode(input, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
            return input;
        }
    }
}
