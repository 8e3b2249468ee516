// Stand-in for com.llew.huawei.verifier.LoadedApkHuaWei: hookHuaWeiVerifier(app) lifts Huawei's cap on registered receivers; no such cap exists on this framework, so it only records the call.
package com.llew.huawei.verifier;

import android.app.Application;

public final class LoadedApkHuaWei {
    private static volatile Application hooked;

    private LoadedApkHuaWei() {}

    public static void hookHuaWeiVerifier(Application application) {
        hooked = application;
    }
}
