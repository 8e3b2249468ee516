// Stand-in for Huawei HMS push's com.huawei.hms.support.api.push.PushReceiver: a BroadcastReceiver that turns an incoming Intent (actions and extras below) into the callbacks the app overrides.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    /** A pass-through message; EXTRA_MSG holds its bytes. */
    public static final String ACTION_PUSH_MSG = "com.huawei.android.push.intent.RECEIVE";
    /** A token; EXTRA_TOKEN holds it, the other extras (e.g. "belongId") come along. */
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    /** A notification event; EXTRA_EVENT holds an Event name, the extras (e.g. "pushNotifyId", "pushMsg") come along. */
    public static final String ACTION_EVENT = "com.huawei.intent.action.PUSH";
    /** The connection state; EXTRA_STATE holds a boolean. */
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String EXTRA_MSG = "msg_data";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_EVENT = "event_type";
    public static final String EXTRA_STATE = "push_state";

    public enum Event { NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_PUSH_MSG.equals(action)) {
            byte[] msg = intent.getByteArrayExtra(EXTRA_MSG);
            onPushMsg(context, msg != null ? msg : new byte[0], extras);
        } else if (ACTION_TOKEN.equals(action)) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
        } else if (ACTION_EVENT.equals(action)) {
            String name = intent.getStringExtra(EXTRA_EVENT);
            for (Event e : Event.values()) if (e.name().equals(name)) onEvent(context, e, extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, intent.getBooleanExtra(EXTRA_STATE, false));
        }
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onToken(Context context, String token, Bundle extras) { }

    public void onEvent(Context context, Event event, Bundle extras) { }

    public void onPushState(Context context, boolean pushState) { }
}
