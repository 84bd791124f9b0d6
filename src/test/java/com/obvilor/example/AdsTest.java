/*
 * Checks interstitial pacing through the activity's preferences and AppLovin's display count, and
 * rewarded-ad results through the recorded native calls. The test AppLovin classes' hooks end a
 * view early, fail a load or reject a reward.
 */
package com.obvilor.example;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.obvilor.NoodleX.NoodleXBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

public class AdsTest extends GameTestBase {
    private SharedPreferences preferences() {
        return activity.getPreferences(Context.MODE_PRIVATE);
    }

    @Test
    public void interstitialShowsOnTheSecondLaunchAndRecordsItsTime() {
        // This is the second launch; GameTestBase made the first.
        launch();
        int shown = AppLovinInterstitialAd.displays;
        NoodleXBridge.showInterstitialAd();
        assertEquals(shown + 1, AppLovinInterstitialAd.displays);
        // The time of the showing is expected in NoodleLastAd, read from Robolectric's clock.
        assertEquals(ShadowSystem.currentTimeMillis(), preferences().getLong("NoodleLastAd", 0));
    }

    @Test
    public void interstitialWaitsForTheLaunchMinimumTheWindowAndTheFreePasses() {
        int shown = AppLovinInterstitialAd.displays;
        // On the first launch the ad is expected not to show.
        NoodleXBridge.showInterstitialAd();
        preferences().edit().putInt("NoodleFreePasses", 1).commit();
        launch();
        // Right after the second launch, with one free pass stored, the call is expected neither
        // to show nor to spend the pass. After 91 seconds of idle, the next call spends the pass,
        // and the display count never changes.
        NoodleXBridge.showInterstitialAd();
        assertEquals(1, preferences().getInt("NoodleFreePasses", 0));
        idleFor(91);
        NoodleXBridge.showInterstitialAd();
        assertEquals(0, preferences().getInt("NoodleFreePasses", -1));
        assertEquals(shown, AppLovinInterstitialAd.displays);
    }

    @Test
    public void rewardedAdReportsSuccessOnAFullViewAndLoadsTheNext() {
        NoodleXBridge.showIncentivizedAd();
        assertEquals("[incentivizedComplete(0)]", natives.toString());
        assertTrue(NoodleXBridge.hasIncentivizedAd());
    }

    @Test
    public void rewardedAdReportsPartialViewsMissingAdsRejectedRewardsAndRetriesAFailedLoad() {
        AppLovinIncentivizedInterstitial.endNextViewEarly();
        AppLovinIncentivizedInterstitial.failNextLoad();
        // The early-ended view is expected to report 2, and the failed reload leaves no ad, so the
        // next show reports 1.
        NoodleXBridge.showIncentivizedAd();
        assertFalse(NoodleXBridge.hasIncentivizedAd());
        NoodleXBridge.showIncentivizedAd();
        assertEquals("[incentivizedComplete(2), incentivizedComplete(1)]", natives.toString());
        // The failed load is retried after ten seconds: at nine no ad is ready yet, at ten one is.
        idleFor(9);
        assertFalse(NoodleXBridge.hasIncentivizedAd());
        idleFor(1);
        assertTrue(NoodleXBridge.hasIncentivizedAd());

        AppLovinIncentivizedInterstitial.rejectNextReward();
        NoodleXBridge.showIncentivizedAd();
        assertEquals("[incentivizedComplete(2), incentivizedComplete(1), incentivizedComplete(1)]", natives.toString());
    }
}
