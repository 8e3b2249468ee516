// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushMessage: one pushed message (its extras).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private final HashMap<String, String> extra = new HashMap<>();

    public Map<String, String> getExtra() { return extra; }

    @Override
    public String toString() {
        return "MiPushMessage{extra=" + extra + "}";
    }
}
