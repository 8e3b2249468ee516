// Stand-in for android.support.multidex.MultiDex: the runtime here (API 21+, ART) loads every dex itself, so install has nothing to do.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
        // ART already loads all classes*.dex of the app; nothing to patch.
    }
}
