/*
 * Base for the tests. Before each test it restores NoodleX's static fields to the values first
 * seen, clears the recorded calls and the Play Games test collections, makes AsyncTasks run
 * inline, sets the clock and launches the activity. Subclasses use the recorded native and Flurry
 * calls, the callback counter, and helpers that reload cloud saves, read window flags and advance
 * the main looper.
 */
package com.obvilor.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.android.billingclient.api.ShadowBillingClient;
import com.google.android.gms.games.Games;
import com.obvilor.NoodleX.*;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts ExampleGameActivity as the game does, on a clock set to today's time, with NoodleX's
 * static state as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNoodleXBridge.class, ShadowFlurryAgent.class, ShadowBillingClient.class},
        instrumentedPackages = {"com.flurry.android", "com.android.billingclient"})
public abstract class GameTestBase {
    // Keyed by Field: the first time a field is met its current value is stored, and on every
    // later run that value is written back.
    private static final Map<Field, Object> initialStatics = new HashMap<>();
    protected final List<String> natives = ShadowNoodleXBridge.calls;
    protected final List<String> flurry = ShadowFlurryAgent.calls;
    protected final AtomicInteger callbacks = new AtomicInteger();
    // Counts its runs in callbacks, so a test can check how often NoodleX called it.
    protected final Callable<Void> callback = () -> {
        callbacks.incrementAndGet();
        return null;
    };
    protected ActivityController<ExampleGameActivity> game;
    protected ExampleGameActivity activity;

    @Before
    public void startGame() throws IllegalAccessException {
        for (Class<?> c : new Class<?>[] {NoodleXBridge.class, NoodleXAppLovin.class, NoodleXFlurry.class, NoodleXGPGS.class,
                NoodleXIAP.class, NoodleXNative.class, NoodleXNews.class}) {
            for (Field field : c.getDeclaredFields()) {
                // Final statics are skipped because Field.set refuses to write them.
                if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                field.setAccessible(true);
                if (initialStatics.containsKey(field)) field.set(null, initialStatics.get(field));
                else initialStatics.put(field, field.get(null));
            }
        }
        flurry.clear();
        Games.Achievements.unlocked.clear();
        Games.Achievements.steps.clear();
        // Runs each AsyncTask on the calling thread, so its result is there when the bridge call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        launch();
    }

    /** Starts the game's activity, counting one more launch; natives then start empty. */
    protected void launch() {
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        activity = game.get();
        // Cleared after setup, so native calls made while starting are not seen by the test.
        natives.clear();
    }

    protected static String load(int index) {
        NoodleXBridge.loadFromCloud(index);
        return NoodleXBridge.getCloudSaveString();
    }

    protected void clearScreen() {
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected boolean immersive() {
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0;
    }

    protected boolean screenKeptOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    protected static void idleFor(int seconds) {
        // Advances the main looper's clock and runs the tasks due by then, as with the ten-second
        // ad retry in AdsTest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
