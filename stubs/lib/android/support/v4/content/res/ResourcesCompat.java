// Stand-in for the support library's android.support.v4.content.res.ResourcesCompat: hands on to the framework's Resources.
package android.support.v4.content.res;

import android.content.res.Resources;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    public static int getColor(Resources res, int id, Resources.Theme theme) {
        return res.getColor(id, theme);
    }
}
