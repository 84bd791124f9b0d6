/*
 * Wraps FlurryAgent analytics: init builds the agent with the bridge's activity, onStart and
 * onStop open and close a session on that activity, and user IDs and events go straight to
 * FlurryAgent.
 */
package com.obvilor.NoodleX;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.Map;

public class NoodleXFlurry {
    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    private static WeakReference<Activity> mActivity;

    public static void init(WeakReference<Activity> activity) {
        Log.d(NoodleXBridge.TAG, "Initializing NoodleXFlurry...");

        mActivity = activity;

        // Builds the agent with logging turned on.
        new FlurryAgent.Builder().withLogEnabled(true).build( mActivity.get(), FLURRY_API_KEY);

        Log.d(NoodleXBridge.TAG, "NoodleXFlurry initialization complete!");
    }

    public static void onStart() {
        FlurryAgent.onStartSession(mActivity.get());
    }

    public static void onStop() {
        FlurryAgent.onEndSession(mActivity.get());
    }

    public static void setUserId(String id) { FlurryAgent.setUserId(id); }

    public static void logEvent (String eventName, Map<String, String> parameterList) {
        // A null map logs the bare event name; otherwise the parameters are attached.
        if (parameterList == null) {
            FlurryAgent.logEvent(eventName);
        } else {
            FlurryAgent.logEvent(eventName, parameterList);
        }
    }
}
