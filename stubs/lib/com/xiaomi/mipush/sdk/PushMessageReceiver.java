// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.PushMessageReceiver: a BroadcastReceiver that turns an incoming Intent (actions and extras below) into the callbacks the app overrides.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /** A pass-through message; EXTRA_MESSAGE holds the MiPushMessage. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** A notification arrived; EXTRA_MESSAGE holds the MiPushMessage. */
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    /** The user clicked a notification; EXTRA_MESSAGE holds the MiPushMessage. */
    public static final String ACTION_NOTIFICATION_CLICKED = "com.xiaomi.mipush.NOTIFICATION_CLICKED";
    /** A command's result; EXTRA_MESSAGE holds the MiPushCommandMessage. */
    public static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.COMMAND_RESULT";
    /** Permissions the SDK needs; EXTRA_PERMISSIONS holds them as a String[]. */
    public static final String ACTION_REQUIRE_PERMISSIONS = "com.xiaomi.mipush.REQUIRE_PERMISSIONS";
    public static final String EXTRA_MESSAGE = "mipush_message";
    public static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Serializable payload = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (ACTION_REQUIRE_PERMISSIONS.equals(action)) {
            onRequirePermissions(context, intent.getStringArrayExtra(EXTRA_PERMISSIONS));
        } else if (ACTION_COMMAND_RESULT.equals(action) && payload instanceof MiPushCommandMessage) {
            // Registration results reach only onCommandResult; the SDK also calls
            // onReceiveRegisterResult.
            onCommandResult(context, (MiPushCommandMessage) payload);
        } else if (payload instanceof MiPushMessage) {
            MiPushMessage message = (MiPushMessage) payload;
            if (ACTION_RECEIVE_MESSAGE.equals(action)) onReceivePassThroughMessage(context, message);
            else if (ACTION_MESSAGE_ARRIVED.equals(action)) onNotificationMessageArrived(context, message);
            else if (ACTION_NOTIFICATION_CLICKED.equals(action)) onNotificationMessageClicked(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) { }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) { }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) { }

    public void onCommandResult(Context context, MiPushCommandMessage message) { }

    public void onRequirePermissions(Context context, String[] permissions) { }
}
