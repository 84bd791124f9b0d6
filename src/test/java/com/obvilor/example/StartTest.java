/*
 * Checks what the game activity sets up at start and what its lifecycle calls, logged events and
 * debug switch reach, using the activity, game, flurry record and screen helpers it inherits from
 * GameTestBase. The checks cover the launch count kept in the activity's private preferences, Play
 * Games sign-in, ad readiness, the pending NoodleNews creative and the Flurry call record.
 */
package com.obvilor.example;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obvilor.NoodleX.*;
import com.obvilor.noodlenews.NoodleNewsClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

public class StartTest extends GameTestBase {
    @Test
    public void startCountsTheLaunchAndSetsUpEverySubsystem() {
        // After one start the stored count is 1. The launch() below adds one, so both the bridge's
        // counter and the preference then read 2.
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("NumberOfLaunches", 0));
        assertEquals("CgkIexampleEAIQAQ", NoodleXGPGS.GetAchievementID("first_noodle"));
        // The stubbed services answer at once, so sign-in, the pending creative and both ads are
        // already in place when the test body runs.
        assertTrue(NoodleXBridge.isAuthenticatedGPGS());
        assertTrue(NoodleNewsClient.hasPendingCreative());
        assertTrue(NoodleXBridge.hasIncentivizedAd());
        assertTrue(NoodleXBridge.hasInterstitialAd());

        launch();
        assertEquals(2, NoodleXBridge.numberOfLaunches);
        assertEquals(2, activity.getPreferences(Context.MODE_PRIVATE).getInt("NumberOfLaunches", 0));
    }

    @Test
    public void lifecycleReachesEachSubsystem() {
        game.pause();
        NoodleXBridge.saveToCloud(1, "first", false);
        NoodleXBridge.saveToCloud(1, "held", false);
        game.stop();
        // Pausing does not end the Flurry session; only stop adds onEndSession.
        assertEquals("[onStartSession, onEndSession]", flurry.toString());
        // Both saves went to slot 1, and the later one is what loads back.
        assertEquals("held", load(1));

        clearScreen();
        // Clearing the screen flags first shows that resuming puts immersive mode and
        // keep-screen-on back, rather than leaving earlier flags in place.
        game.restart().resume();
        assertTrue(immersive() && screenKeptOn());
        clearScreen();
        activity.onWindowFocusChanged(true);
        assertTrue(immersive() && screenKeptOn());

        assertTrue(NoodleXBridge.isAuthenticatedGPGS());
        // A cancelled result for request 9001 turns off automatic Play Games sign-in.
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertFalse(NoodleXGPGS.shouldAutoSignIn());
    }

    @Test
    public void eventsPropertiesAndTheAdvertisingIdReachFlurry() throws InterruptedException {
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        NoodleXBridge.logEvent("LevelUp", params);
        NoodleXBridge.setUserProperty("tier", "gold");
        // The advertising id arrives off the test thread. This polls every 10 ms, at most 500
        // times (about 5 s), until it is no longer "unknown".
        for (int i = 0; i < 500 && NoodleXNative.getAdvertisingID().equals("unknown"); i++) Thread.sleep(10);
        NoodleXBridge.findAndSetUserID();
        String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // A user property is recorded as a logEvent named UserProperty. The user id is the stub's
        // advertising id, set after the events.
        assertEquals("[onStartSession, logEvent LevelUp {level=3}, logEvent UserProperty {tier=gold}, setUserId " + id + "]",
                flurry.toString());
    }

    @Test
    public void setDebugTurnsOnDebugLogging() {
        NoodleXBridge.hasInterstitialAd();
        NoodleXBridge.setDebug(true);
        NoodleXBridge.hasInterstitialAd();
        // Only the call after setDebug(true) may log the interstitial check, so exactly one
        // matching entry is expected.
        assertEquals(1, ShadowLog.getLogsForTag(NoodleXBridge.TAG).stream().filter(log -> log.msg.startsWith("ADS~ Has interstitial")).count());
    }
}
