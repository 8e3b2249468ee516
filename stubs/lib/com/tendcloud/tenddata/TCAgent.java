// Stand-in for the TalkingData analytics SDK's com.tendcloud.tenddata.TCAgent: keeps events and page visits in memory.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TCAgent {
    /** Events in order, each {eventId, label}. */
    public static final List<String[]> EVENTS = Collections.synchronizedList(new ArrayList<>());
    /** Pages started and not yet ended, oldest first. */
    public static final List<String> OPEN_PAGES = Collections.synchronizedList(new ArrayList<>());
    /** Page visits in order, each "start:name" or "end:name". */
    public static final List<String> PAGE_LOG = Collections.synchronizedList(new ArrayList<>());
    private static volatile boolean initialized;

    private TCAgent() {}

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add(new String[]{eventId, label});
    }

    public static void onPageStart(Context context, String page) {
        OPEN_PAGES.add(page);
        PAGE_LOG.add("start:" + page);
    }

    public static void onPageEnd(Context context, String page) {
        OPEN_PAGES.remove(page);
        PAGE_LOG.add("end:" + page);
    }
}
