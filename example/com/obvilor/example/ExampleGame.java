/*
 * Plays one session against NoodleX under Robolectric. It builds and starts ExampleGameActivity,
 * then calls the bridge's version, rewarded ad, purchase, Play Games, cloud save and news methods
 * in turn and prints what comes back. Because ShadowNoodleXBridge is listed in the config, the
 * bridge's native callbacks print as "native ..." lines.
 */
package com.obvilor.example;

import android.os.SystemClock;

import com.obvilor.NoodleX.NoodleXBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The game: starts ExampleGameActivity and calls the bridge as a game would, printing what comes
 * back. Run it with `mvn -q test -Dtest=ExampleGame`; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNoodleXBridge.class)
public class ExampleGame {
    @Test
    public void play() throws InterruptedException {
        // Sets Robolectric's clock to the real wall time before launch, so NoodleX's time rules
        // see today's time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // setup() drives the activity through create, start and resume, so the bridge is
        // initialized before the calls below.
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();

        System.out.println("version " + NoodleXBridge.getVersionNumber() + " (" + NoodleXBridge.getVersionCode() + "), locale "
                + NoodleXBridge.getLocalizationCode() + ", launch " + NoodleXBridge.numberOfLaunches);

        System.out.println("rewarded ad ready: " + NoodleXBridge.hasIncentivizedAd());
        NoodleXBridge.showIncentivizedAd();

        NoodleXBridge.purchaseItem("remove_ads", false);

        NoodleXBridge.setAuthenticateCompleteCallback(() -> {
            System.out.println("signed in to Play Games: " + NoodleXBridge.isAuthenticatedGPGS());
            return null;
        });
        NoodleXBridge.authenticateGPGS();
        NoodleXBridge.handleUnlockAchievement("first_noodle");

        // The load answers through a callback, so the latch lets this thread wait for it. await
        // gives up after ten seconds and its result is ignored, so the session goes on either way.
        CountDownLatch loaded = new CountDownLatch(1);
        NoodleXBridge.setCloudLoadCallback(() -> {
            System.out.println("cloud load: " + NoodleXBridge.getCloudSaveString());
            loaded.countDown();
            return null;
        });
        NoodleXBridge.saveToCloud(1, "level=3;score=420", false);
        NoodleXBridge.loadFromCloud(1);
        loaded.await(10, TimeUnit.SECONDS);

        NoodleXBridge.showCreative();

        game.pause().stop();
        System.out.println("paused and stopped");
    }
}
