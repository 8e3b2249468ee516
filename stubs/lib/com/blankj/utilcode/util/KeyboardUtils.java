// Stand-in for blankj AndroidUtilCode's KeyboardUtils (soft-input hide and height listener).
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.WeakHashMap;

public final class KeyboardUtils {
    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }

    private static final WeakHashMap<Activity, ViewTreeObserver.OnGlobalLayoutListener> LISTENERS = new WeakHashMap<>();

    private KeyboardUtils() {
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Reports the soft-input height (0 when hidden) each time it changes. */
    public static void registerSoftInputChangedListener(Activity activity, final OnSoftInputChangedListener listener) {
        unregisterSoftInputChangedListener(activity);
        final View content = activity.findViewById(android.R.id.content);
        final int[] last = {heightOf(content)};
        ViewTreeObserver.OnGlobalLayoutListener l = () -> {
            int h = heightOf(content);
            if (h != last[0]) {
                last[0] = h;
                listener.onSoftInputChanged(h);
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(l);
        LISTENERS.put(activity, l);
    }

    public static void unregisterSoftInputChangedListener(Activity activity) {
        ViewTreeObserver.OnGlobalLayoutListener l = LISTENERS.remove(activity);
        if (l != null) activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(l);
    }

    private static int heightOf(View content) {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int h = content.getRootView().getHeight() - visible.bottom;
        return Math.max(h, 0);
    }
}
