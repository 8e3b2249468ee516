// Stand-in for Square's LeakCanary: no heap-analyzer process exists here.
package com.squareup.leakcanary;

import android.content.Context;

public final class LeakCanary {
    private LeakCanary() {
    }

    /** Always false: the app never runs in an analyzer process here. */
    public static boolean isInAnalyzerProcess(Context context) {
        return false;
    }
}
