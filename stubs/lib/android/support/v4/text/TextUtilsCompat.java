// Stand-in for the support library's android.support.v4.text.TextUtilsCompat: hands on to the framework's TextUtils.
package android.support.v4.text;

import android.text.TextUtils;

import java.util.Locale;

public final class TextUtilsCompat {
    public static int getLayoutDirectionFromLocale(Locale locale) {
        return TextUtils.getLayoutDirectionFromLocale(locale);
    }
}
