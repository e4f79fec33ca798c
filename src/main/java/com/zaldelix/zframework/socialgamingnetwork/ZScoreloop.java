/*
 * Connects the app's social gaming interface to the Scoreloop manager singleton.
 * onApplicationCreate initialises that shared manager, which the constructor and the report
 * methods later fetch with get(). The constructor loads achievements and submits them once loading
 * succeeds. The show methods open screens through ZActivities. Scores are routed by category
 * through a static category-to-mode map that addLeaderboard fills, and achievement progress is
 * taken only as integer values.
 */
package com.zaldelix.zframework.socialgamingnetwork;

import android.content.Context;
import android.os.Handler;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManager;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.zaldelix.zframework.ZActivities;
import com.zaldelix.zframework.ZApplication;
import com.zaldelix.zframework.utils.ZLog;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ZScoreloop  implements ZSocialGamingNetwork {
	protected static final String TAG = "ZScoreloop";
    protected boolean loaded = false;
    /**
     * Shared by every instance. Adding the same category again replaces its earlier mode.
     */
    protected static Map<String, Integer> leaderboards = new TreeMap<String, Integer>();
    
    protected Context context;
    protected ZActivities activities;

    public ZScoreloop(final Context context, ZActivities activities){
        this.context = context;
        this.activities = activities;
        final ScoreloopManager manager = ScoreloopManagerSingleton.get();
        // Runs asynchronously. Only a TRUE result leads to a submit, so a null or false result
        // skips it.
        manager.loadAchievements(new Continuation<Boolean>() {
            @Override
            public void withValue(Boolean value, Exception exception) {
                if (Boolean.TRUE.equals(value)){
                    manager.submitAchievements(null);
                }
            }
        });
    }

    public static void onApplicationCreate(ZApplication app){
        ZLog.i(TAG, "initiation");
        ScoreloopManagerSingleton.init(app, "YOUR_SCORELOOP_GAME_SECRET");
    }

    public static void addLeaderboard(String category, int mode){
        leaderboards.put(category, mode);
    }

    @Override
    public boolean isPlayerLoggedIn() {
        // Fixed answer; no login state is checked.
        return true;
    }
    
    @Override
    public void showAchievementsView() {
        activities.start(AchievementsScreenActivity.class);
    }

    @Override
    public void showLeaderboardsView() {
        activities.start(LeaderboardsScreenActivity.class);
    }

    @Override
    public void resetAchievements() {
    }

    @Override
    public boolean reportAchievementPercent(String achievementID, double percent) {
        // Percent reports are not supported, matching isPercentTypeAvailable returning false.
        throw new RuntimeException("ZScoreloop wrong using");
    }

    @Override
    public boolean reportAchievementValue(String achievementID, int value) {
        boolean reported = false;
        // Lower-casing with Locale.US keeps the lookup key the same whatever the device locale is:
        // "ACH_ONE" becomes "ach_one".
        final String key = achievementID.toLowerCase(Locale.US);
        final ScoreloopManager manager = ScoreloopManagerSingleton.get();
        Achievement achievement = null;
        // If the lookup throws, the method returns false and reports nothing.
        try{
            achievement = manager.getAchievement(key);
        }catch (Exception e){
            e.printStackTrace();
            return reported;
        }
        
        // Values only move upward, and only for unachieved achievements. With a stored value of 3,
        // a value of 5 is set and submitted, while 2 changes nothing. The result is true only if
        // this update made the achievement achieved.
        if (!achievement.isAchieved() && achievement.getValue() < value){
            achievement.setValue(value);
            manager.submitAchievements(null);
            reported = achievement.isAchieved();
        }
        return reported;
    }

    @Override
    public void reportScoreForCategory(final int score,String category) {
        
        if(leaderboards == null){
            ZLog.w(TAG, "leaderboards not initiated");
            return;
        }
            final Integer mode = leaderboards.get(category);
            
            // A category that was never added is logged and its score is dropped.
            if(mode == null){
                ZLog.w(TAG, "leaderboards mode not found for category " + category);
                return;
            }
        final ScoreloopManager manager = ScoreloopManagerSingleton.get();
                    // Posting to the context's main looper makes onGamePlayEnded run on the main
                    // thread, whichever thread reported the score.
                    Handler mainHandler = new Handler(context.getMainLooper());
                    final Runnable myRunnable = new Runnable() {
                    
                    @Override
                    public void run() {
                            manager.onGamePlayEnded((double)score, (int)mode);
                    }
                    };
                    mainHandler.post(myRunnable);
    }

    @Override
    public int getLockedAchievementsCount() {
        List<Achievement> achievements = null;
        // If fetching the achievements fails, the count is 0.
        try{
            achievements = ScoreloopManagerSingleton.get().getAchievements();
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
        
        int count = 0;
        
        for (Achievement v : achievements){
            if (!v.isAchieved()) count++;
        }
        return count;
    }
    
    @Override
    public boolean isNotificationHided() {
        // These capability answers are constants and do not depend on state.
        return true;
    }

    @Override
    public boolean isSyncModeAvailable() {
        return true;
    }

    @Override
    public boolean isPercentTypeAvailable() {
        return false;
    }

}
