// Stand-in for the support library's android.support.v4.view.ViewCompat: its constants and calls hand on to the framework's View.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static final int LAYOUT_DIRECTION_RTL = View.LAYOUT_DIRECTION_RTL;
}
