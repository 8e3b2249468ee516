// Stand-in for blankj AndroidUtilCode's obfuscated ToastUtils (`bb`).
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class bb {
    private bb() {
    }

    /** showShort */
    public static void a(CharSequence text) {
        show(text);
    }

    /** shows a short toast as well */
    public static void b(CharSequence text) {
        show(text);
    }

    private static void show(CharSequence text) {
        final CharSequence shown = text == null ? "null" : text;
        Runnable r = () -> Toast.makeText(Utils.getApp(), shown, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
