/* Stand-in for the AppLovin ad service, which is not rebuilt here: just enough for NoodleXAppLovin to run. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    /** Set by initializeSdk; interstitials are ready from then on. */
    public static boolean initialized;

    public static void initializeSdk(Context context) {
        initialized = true;
    }
}
