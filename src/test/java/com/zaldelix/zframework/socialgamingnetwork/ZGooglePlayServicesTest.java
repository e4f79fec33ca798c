/*
 * Tests reach the Play Games wrapper that the view registers as "gameNetwork" and drive sign-in,
 * the screens, achievements and leaderboards as the engine calls them. The Games client keeps
 * static records of unlocked achievements, steps and best scores, and these are cleared before
 * each game start so tests do not see each other's reports. Sign-in changes reach the engine on
 * the GL thread, so tests poll the recorded engine calls through engineGot instead of checking at
 * once.
 */
package com.zaldelix.zframework.socialgamingnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.zaldelix.ctrtt.CTRTTActivity;
import com.zaldelix.zframework.EngineCalls;
import com.zaldelix.zframework.GameStart;
import com.zaldelix.zframework.ZJNIManager;
import com.zaldelix.zframework.ZView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/** The game network: Play Games sign-in, achievements and leaderboards as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class ZGooglePlayServicesTest
{
    /**
     * These strings are matched against the recorded engine calls.
     */
    private static final String SIGNED_IN = "ZGooglePlayServices.nativeScorerSignedIn()";
    private static final String SIGNED_OUT = "ZGooglePlayServices.nativeScorerSignedOut()";

    private CTRTTActivity activity;
    private ZGooglePlayServices network;

    @Before
    public void startTheGame() throws Exception
    {
        // These maps are static and outlive each test, so they are emptied before the game starts.
        Games.Achievements.unlocked.clear();
        Games.Achievements.steps.clear();
        Games.Leaderboards.bestScores.clear();
        activity = GameStart.start();
        // The main looper is idled so the sign-in begun at start can complete before the tests
        // check it.
        shadowOf(Looper.getMainLooper()).idle();
        Field field = ZView.class.getDeclaredField("jniManager");
        field.setAccessible(true);
        network = (ZGooglePlayServices) ((ZJNIManager) field.get(activity.view)).get("gameNetwork");
    }

    /** Waits for the GL thread to pass the call to the engine; gives how often it came. */
    private static int engineGot(String call) throws InterruptedException
    {
        // Tries up to 100 times, 20 ms apart (about 2 s), and stops at the first match. A result
        // of 0 means the call never arrived, and more than 1 means it was sent again.
        for (int i = 0; i < 100 && EngineCalls.matching(call).isEmpty(); ++i)
        {
            Thread.sleep(20);
        }
        return EngineCalls.matching(call).size();
    }

    @Test
    public void signedInOnStartThenTheScreensResultAndTheButtonSignOutAndInAgain() throws Exception
    {
        // The player is signed in right after start, with exactly one signed-in call to the
        // engine.
        assertTrue(network.isPlayerLoggedIn());
        assertEquals(1, engineGot(SIGNED_IN));

        network.showAchievementsView();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.intent.getAction());
        // The achievements screen opens with the SHOW_ACHIEVEMENTS action and request code 5001.
        assertEquals(5001, screen.requestCode);

        // the screen asks to reconnect: the result goes through ZActivity and ZView
        EngineCalls.record();
        // A RESULT_RECONNECT_REQUIRED result signs the player out, clears the player id and sends
        // one signed-out call.
        shadowOf(activity).receiveResult(screen.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertFalse(network.isPlayerLoggedIn());
        assertNull(network.playerId());
        assertEquals(1, engineGot(SIGNED_OUT));

        // the player signs in again with the button, and out with it
        EngineCalls.record();
        // The button toggles sign-in: from signed out, the sign-in completes once the looper
        // idles; from signed in, it signs out at once.
        network.signInButtonPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(network.isPlayerLoggedIn());
        assertEquals(1, engineGot(SIGNED_IN));

        EngineCalls.record();
        network.signInButtonPressed();
        assertFalse(network.isPlayerLoggedIn());
        assertEquals(1, engineGot(SIGNED_OUT));
        assertNull(network.playerId());
    }

    @Test
    public void achievementsAndScoresGoByTheResourceNamedAfterTheLastDotAndNeedASignedInPlayer()
    {
        // Only the part after the last dot counts, with "achievement_" put in front; for example
        // "ctrtt.achievement.acFans100" becomes achievement_acFans100. A bare id such as
        // "acRopesCut500" works too.
        assertTrue(network.reportAchievementUnlock("ctrtt.achievement.acFans100"));
        assertTrue(network.reportAchievementAbsoluteValue("ctrtt.achievement.acLasso50", 30));
        // Absolute values keep the higher value, so 30 followed by 20 leaves 30 steps.
        assertTrue(network.reportAchievementAbsoluteValue("ctrtt.achievement.acLasso50", 20));
        assertTrue(network.reportAchievementValue("acRopesCut500", 3));
        // Plain values add up, so 3 + 4 gives 7 steps.
        assertTrue(network.reportAchievementValue("acRopesCut500", 4));
        // Reporting an achievement as a percentage returns false.
        assertFalse(network.reportAchievementPercent("acPaused200", 50.0));
        network.reportScoreForCategory(1200, "ctrtt.leaderboard.future_lb");
        // The leaderboard keeps the best score, 1200 over 900.
        network.reportScoreForCategory(900, "ctrtt.leaderboard.future_lb");
        assertTrue(Games.Achievements.unlocked.contains("achievement_acFans100"));
        assertEquals(30, (int) Games.Achievements.steps.get("achievement_acLasso50"));
        assertEquals(7, (int) Games.Achievements.steps.get("achievement_acRopesCut500"));
        assertEquals(1200L, (long) Games.Leaderboards.bestScores.get("leaderboard_future_lb"));

        // an id with no string resource takes the error path
        assertFalse(network.reportAchievementUnlock("ctrtt.achievement.acNoSuch"));
        // An unknown leaderboard adds no score either.
        network.reportScoreForCategory(5, "ctrtt.leaderboard.no_such_lb");
        assertEquals(1, Games.Achievements.unlocked.size());
        assertEquals(1, Games.Leaderboards.bestScores.size());

        // a signed-out player reports nothing and gets no screen
        network.signInButtonPressed();
        // Once the button has signed the player out, reports return false, nothing is recorded,
        // and the leaderboard screen is not started.
        assertFalse(network.reportAchievementUnlock("acWestCompleted"));
        assertFalse(network.reportAchievementValue("acRopesCut500", 1));
        network.reportScoreForCategory(5000, "future_lb");
        network.showLeaderboardsView();
        assertEquals(1, Games.Achievements.unlocked.size());
        assertEquals(1200L, (long) Games.Leaderboards.bestScores.get("leaderboard_future_lb"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
