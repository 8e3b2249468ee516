// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushMessage: one pushed message (content, title, description, extras).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private String content, title, description;
    private final HashMap<String, String> extra = new HashMap<>();

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public Map<String, String> getExtra() { return extra; }

    public void setExtra(Map<String, String> values) {
        extra.clear();
        if (values != null) extra.putAll(values);
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", description=" + description + ", content=" + content + ", extra=" + extra + "}";
    }
}
