package com.zalratec.hailiangxs.bean.support;

/**
 * One reader colour theme (a ReadThemes.THEME_* id).
 */
public class ReadTheme {
    /**
     * A public field that is 0 by default; set it to a ReadThemes.THEME_* id.
     */
    public int theme;
}
