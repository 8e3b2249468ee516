// Stand-in for the TalkingData analytics SDK's com.tendcloud.tenddata.TCAgent: keeps events in memory.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TCAgent {
    /** Events in order, each {eventId, label}. */
    public static final List<String[]> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private TCAgent() {}

    public static void init(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add(new String[]{eventId, label});
    }

    /**
     * Not recorded here; TalkingData records page visits.
     */
    public static void onPageStart(Context context, String page) {
    }

    public static void onPageEnd(Context context, String page) {
    }
}
