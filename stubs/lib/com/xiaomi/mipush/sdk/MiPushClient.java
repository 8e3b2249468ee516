// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushClient: registration gives a locally made id; app id, key and aliases kept in memory.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";

    private static String appId, appKey, regId;
    private static final Set<String> ALIASES = new LinkedHashSet<>();

    public static synchronized void registerPush(Context context, String newAppId, String newAppKey) {
        appId = newAppId;
        appKey = newAppKey;
        if (regId == null) regId = UUID.randomUUID().toString();
        // No command result reaches the app's PushMessageReceiver, unlike the SDK.
        Logger.log(COMMAND_REGISTER + " " + appId + " -> " + regId);
    }

    /** category is ignored (the real SDK takes null there too). */
    public static synchronized void setAlias(Context context, String alias, String category) {
        ALIASES.add(alias);
        Logger.log(COMMAND_SET_ALIAS + " " + alias);
    }
}
