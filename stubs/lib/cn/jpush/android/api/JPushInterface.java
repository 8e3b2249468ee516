// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface: alias, channel and stop state kept in memory; messages come only as broadcasts sent by a test.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
    private static String alias;
    private static String channel;
    private static boolean stopped;

    private JPushInterface() {}

    /** sequence only matches a request to its answer in the real SDK; the alias is kept at once. */
    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static synchronized void setChannel(Context context, String newChannel) {
        channel = newChannel;
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }
}
