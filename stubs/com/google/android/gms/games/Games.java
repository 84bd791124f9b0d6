/* Stand-in for Google Play services' Play Games sign-in and game server (not served): connections, unlocks, scores and saves are kept in memory. */
package com.google.android.gms.games;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Games {
    public static final Object API = "Games.API";
    public static final Object SCOPE_GAMES = "Games.SCOPE_GAMES";
    public static final AchievementService Achievements = new AchievementService();
    public static final LeaderboardService Leaderboards = new LeaderboardService();
    public static final Snapshots Snapshots = new Snapshots();

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }

    public static void setViewForPopups(GoogleApiClient client, View view) {
    }

    public static class AchievementService {
        public static final String ACTION_VIEW = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
        /** Unlocked achievement ids and the steps added to each incremented one. */
        public final Set<String> unlocked = ConcurrentHashMap.newKeySet();
        public final Map<String, Integer> steps = new ConcurrentHashMap<>();

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_VIEW);
        }

        public void unlock(GoogleApiClient client, String id) {
            unlocked.add(id);
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            // Adds steps without limit and never unlocks. Play Games unlocks an incremental
            // achievement once its total steps are reached.
            steps.merge(id, numSteps, Integer::sum);
        }
    }

    public static class LeaderboardService {
        public static final String ACTION_VIEW = "com.google.android.gms.games.VIEW_LEADERBOARD";
        public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
        /** The last score submitted to each leaderboard. */
        public final Map<String, Long> scores = new ConcurrentHashMap<>();

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            // Keeps the last score submitted, even a lower one. Play Games keeps the player's best
            // score.
            scores.put(leaderboardId, score);
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_VIEW).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }
    }
}
