/*
 * Stands in for FlurryAgent under Robolectric, so that no analytics call leaves the test. Each
 * intercepted call appends one line of text, in call order, to a shared static list, which tests
 * compare against an expected sequence.
 */
package com.obvilor.example;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Records the FlurryAgent calls that NoodleX makes. */
@Implements(FlurryAgent.class)
public class ShadowFlurryAgent {
    static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void onStartSession(Context context) {
        calls.add("onStartSession");
    }

    @Implementation
    protected static void onEndSession(Context context) {
        calls.add("onEndSession");
    }

    @Implementation
    protected static void setUserId(String id) {
        calls.add("setUserId " + id);
    }

    @Implementation
    protected static FlurryEventRecordStatus logEvent(String name, Map<String, String> params) {
        // The params are shown with Map.toString, so {"level": "3"} is recorded as "logEvent
        // LevelUp {level=3}".
        calls.add("logEvent " + name + " " + params);
        // Every call reports success, so callers never take a failure path.
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }
}
