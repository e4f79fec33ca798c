package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games (not rebuilt here): achievements and leaderboard scores are kept in this
 * process for the local player, and the screens are intents with the Play Games actions.
 */
public final class Games
{
    public static final Object API = new Object();

    public static void signOut(GoogleApiClient client)
    {
        client.disconnect();
    }

    public static final class Players
    {
        public static String getCurrentPlayerId(GoogleApiClient client)
        {
            // The id is always the fixed "local-player" while connected, unlike Play Games, which
            // gives the signed-in player's own id.
            return client.isConnected() ? "local-player" : null;
        }
    }

    public static final class Achievements
    {
        public static final Set<String> unlocked = new HashSet<String>();
        public static final Map<String, Integer> steps = new HashMap<String, Integer>();

        public static synchronized void unlockImmediate(GoogleApiClient client, String id)
        {
            unlocked.add(id);
        }

        public static synchronized void setStepsImmediate(GoogleApiClient client, String id, int numSteps)
        {
            steps.put(id, Math.max(numSteps, steps.containsKey(id) ? steps.get(id) : 0));
        }

        /**
         * Steps are added with no cap and the achievement is never unlocked, unlike Play Games,
         * where reaching the total steps unlocks it.
         */
        public static synchronized void increment(GoogleApiClient client, String id, int numSteps)
        {
            steps.put(id, numSteps + (steps.containsKey(id) ? steps.get(id) : 0));
        }

        public static Intent getAchievementsIntent(GoogleApiClient client)
        {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }

    public static final class Leaderboards
    {
        public static final Map<String, Long> bestScores = new HashMap<String, Long>();

        public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score)
        {
            bestScores.put(leaderboardId, Math.max(score, bestScores.containsKey(leaderboardId) ? bestScores.get(leaderboardId) : Long.MIN_VALUE));
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client)
        {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        }
    }
}
