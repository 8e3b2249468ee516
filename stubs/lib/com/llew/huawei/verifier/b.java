// Stand-in for the obfuscated com.llew.huawei.verifier.b (LoadedApkHuaWei): a(app) lifts Huawei's cap on registered receivers; no such cap exists on this framework, so it only records the call.
package com.llew.huawei.verifier;

import android.app.Application;

public final class b {
    private static volatile Application hooked;

    private b() {}

    public static void a(Application application) {
        hooked = application;
    }
}
