package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/) for Umeng's analytics SDK, which is not on Maven Central: it records each
 * event it is given in events and sends nothing.
 */
public final class MobclickAgent {
    public static final List<String> events = new ArrayList<String>();

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        events.add(eventId + " " + params);
    }
}
