/*
 * Exercises Play Games through the bridge: signing in and out, achievements by name, leaderboards,
 * connection failures, unlocks held while signed out, and cloud saves by slot. Results are read
 * from the Games test collections, started intents, the callback counter, recorded native calls
 * and the activity's preferences file.
 */
package com.obvilor.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.QueuedWork;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.obvilor.NoodleX.NoodleXBridge;
import com.obvilor.NoodleX.NoodleXGPGS;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PlayGamesTest extends GameTestBase {
    /**
     * The ids that the achievement names first_noodle and long_noodle are expected to resolve to.
     */
    private static final String FIRST_NOODLE = "CgkIexampleEAIQAQ";
    private static final String LONG_NOODLE = "CgkIexampleEAIQAg";

    /** The activity's preferences as a restarted game reads them from disk. */
    private String savedPreferences() throws IOException {
        // Activity.getPreferences stores its file under shared_prefs, named by getLocalClassName.
        File file = new File(activity.getDataDir(), "shared_prefs/" + activity.getLocalClassName() + ".xml");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private ShadowActivity.IntentForResult nextStartedForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void signOutIsRememberedAndSignInReportsBack() {
        NoodleXBridge.setAuthenticateCompleteCallback(callback);
        NoodleXBridge.handleSignInSignOutGPGS();
        // The player is signed in after launch, so the first toggle signs out. authenticateGPGS is
        // then expected to keep the player out and still run the callback.
        assertFalse(NoodleXBridge.isAuthenticatedGPGS());
        NoodleXBridge.authenticateGPGS();
        assertFalse(NoodleXBridge.isAuthenticatedGPGS());
        assertEquals(1, callbacks.get());

        NoodleXBridge.handleSignInSignOutGPGS();
        assertTrue(NoodleXBridge.isAuthenticatedGPGS());
        assertEquals(2, callbacks.get());
        assertEquals("[authenticationComplete(true)]", natives.toString());
    }

    @Test
    public void achievementsAreFoundByNameAndTheWindowSignsInFirst() {
        NoodleXBridge.handleUnlockAchievement("first_noodle");
        NoodleXBridge.handleIncrementAchievement("first_noodle", 2);
        assertTrue(Games.Achievements.unlocked.contains(FIRST_NOODLE));
        // Increments are recorded as steps under the resolved id.
        assertEquals(2, (int) Games.Achievements.steps.get(FIRST_NOODLE));

        NoodleXBridge.handleSignInSignOutGPGS();
        // With the player signed out, the window is expected to sign in first and then start the
        // achievements intent for a result.
        NoodleXBridge.handleViewAchievements();
        assertTrue(NoodleXBridge.isAuthenticatedGPGS());
        assertEquals(Games.AchievementService.ACTION_VIEW, nextStartedForResult().intent.getAction());
    }

    @Test
    public void scoreReachesTheLeaderboardAndTheBoardSignsInFirst() {
        NoodleXBridge.submitScoreGPGS("noodle_length", 42);
        // The score is stored under the leaderboard name as given, with no lookup.
        assertEquals(42L, (long) Games.Leaderboards.scores.get("noodle_length"));

        NoodleXBridge.handleSignInSignOutGPGS();
        NoodleXBridge.requestLeaderboardGPGS("noodle_length");
        assertTrue(NoodleXBridge.isAuthenticatedGPGS());
        assertEquals("noodle_length", nextStartedForResult().intent.getStringExtra(Games.LeaderboardService.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void playGamesHandlesFailuresCancelsSignOutsAndReplaysUnlocks() throws IOException {
        NoodleXBridge.setAuthenticateCompleteCallback(callback);
        NoodleXBridge.handleUnlockAchievement("first_noodle");
        // Cleared so the later replay of first_noodle can be seen.
        Games.Achievements.unlocked.clear();

        // A failure with no resolution is expected to end sign-in and run the callback.
        NoodleXGPGS.mInstance.onConnectionFailed(new ConnectionResult(7, null));
        assertEquals(1, callbacks.get());
        Intent resolution = new Intent("resolve");
        // A failure with a resolution intent is expected to start that intent for a result.
        // Cancelling it turns auto sign-in off and runs the callback again.
        NoodleXGPGS.mInstance.onConnectionFailed(new ConnectionResult(4, resolution));
        ShadowActivity.IntentForResult started = nextStartedForResult();
        assertSame(resolution, started.intent);
        activity.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(NoodleXGPGS.shouldAutoSignIn());
        assertEquals(2, callbacks.get());

        NoodleXBridge.handleSignInSignOutGPGS();
        NoodleXBridge.handleUnlockAchievement("long_noodle");
        assertTrue(Games.Achievements.unlocked.isEmpty());
        // Flushes preferences written with apply, so the file on disk holds the held unlock.
        QueuedWork.waitToFinish();
        assertTrue(savedPreferences().contains(LONG_NOODLE));
        NoodleXBridge.handleSignInSignOutGPGS();
        // Signing in is expected to send every held unlock, including first_noodle from before the
        // failures.
        assertTrue(Games.Achievements.unlocked.contains(FIRST_NOODLE));
        assertTrue(Games.Achievements.unlocked.contains(LONG_NOODLE));

        NoodleXBridge.handleViewAchievements();
        // Result 10001 from the achievements window is expected to sign the player out and report
        // false.
        activity.onActivityResult(nextStartedForResult().requestCode, 10001, null);
        assertFalse(NoodleXBridge.isAuthenticatedGPGS());
        assertEquals("[authenticationComplete(true), authenticationComplete(false)]", natives.toString());
    }

    @Test
    public void savedTextComesBackOnLoad() {
        NoodleXBridge.setCloudLoadCallback(callback);
        NoodleXBridge.saveToCloud(2, "level 3", false);
        NoodleXBridge.loadFromCloud(2);
        assertEquals(1, callbacks.get());
        assertEquals("level 3", NoodleXBridge.getCloudSaveString());
    }

    @Test
    public void aSaveWithinSixSecondsIsHeldUntilTheForcedSave() {
        // Both saves share one instant on Robolectric's clock, so the second falls within six
        // seconds and is held; pausing the activity forces it out. Slot 99 was never saved.
        NoodleXBridge.saveToCloud(1, "first", false);
        NoodleXBridge.saveToCloud(1, "second", false);
        assertEquals("first", load(1));
        game.pause();
        assertEquals("second", load(1));
        assertEquals("", load(99));

        // The forced save on a later pause writes slot two without changing slot one.
        NoodleXBridge.saveToCloud(2, "slot two", false);
        game.pause();
        assertEquals("slot two", load(2));
        assertEquals("second", load(1));
    }
}
