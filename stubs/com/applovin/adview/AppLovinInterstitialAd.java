/* Stand-in for the AppLovin ad service, which is not rebuilt here: just enough for NoodleXAppLovin to run. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    /** How many interstitials have been shown: the stand-in's record of displays. */
    public static int displays;

    public static boolean isAdReadyToDisplay(Context context) {
        return AppLovinSdk.initialized;
    }

    public static void show(Context context) {
        displays++;
    }
}
