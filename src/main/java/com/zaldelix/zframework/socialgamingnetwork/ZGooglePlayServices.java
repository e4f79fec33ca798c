/*
 * Bridges the game's social-network calls to Google Play Games. The constructor builds a
 * ZGooglePlayServicesHelper and hands it this object as listener. Its onSignInSucceeded and
 * onSignInFailed callbacks keep the signedIn and working flags current. Report and show methods
 * check signedIn, map a dotted name to a string resource holding the Play Games ID, and post the
 * Games API call to the UI thread. Sign-in changes reach native code through nativeScorerSignedIn
 * and nativeScorerSignedOut, queued on the GLSurfaceView's render thread.
 */
package com.zaldelix.zframework.socialgamingnetwork;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.zaldelix.zframework.ZLifecycle;
import com.zaldelix.zframework.ZOnActivityResultListener;
import com.zaldelix.zframework.utils.ZLog;

public class ZGooglePlayServices implements ZSocialGamingNetwork, ZGooglePlayServicesHelper.GameHelperListener, ZLifecycle,
		ZOnActivityResultListener {

	public static String TAG = "ZGooglePlayServices";

	/**
	 * Request code for the achievements and leaderboards screens; onActivityResult matches it to
	 * catch a reconnect-required result coming back from those screens.
	 */
	final private int RC_REQUEST = 5001;
	private Activity mainActivity = null;
	private GLSurfaceView view = null;

	private ZGooglePlayServicesHelper mHelper;

	/**
	 * Volatile because they are written on the UI thread and by helper callbacks but read by
	 * whichever thread calls the report and show methods.
	 */
	private volatile boolean signedIn = false;
	/**
	 * True from beginUserInitiatedSignIn until onSignInSucceeded or onSignInFailed clears it;
	 * signInButtonPressed ignores presses while it is set.
	 */
	private volatile boolean working = false;

	public ZGooglePlayServices(Activity activity, GLSurfaceView view) {
		// Defaults activeClients to 1.
		this(activity, 1, view);
	}

	public ZGooglePlayServices(Activity activity, int activeClients, GLSurfaceView view) {

		this.mainActivity = activity;
		this.view = view;

		// initialize Google Play Services helper class.
		mHelper = new ZGooglePlayServicesHelper(this.mainActivity, activeClients);

		// debug logs stay disabled.
		mHelper.enableDebugLog(false, ZGooglePlayServices.TAG);

		mHelper.setup(this);

		// The helper's onStart here is paired with its onStop in zOnDestroy.
		mHelper.onStart(this.mainActivity);

	}
	
	private String getStringResourceByName(String aString) {
		String packageName = mainActivity.getPackageName();
		int resId = mainActivity.getResources().getIdentifier(aString, "string", packageName);

		// getIdentifier returns 0 for an unknown name; the empty string returned then is what
		// callers treat as an invalid ID.
		if (resId == 0) {//string doesn't exist
			return "";
		} else {
			return mainActivity.getString(resId);
		}

	}

	protected void beginUserInitiatedSignIn() {
		// Begin sign-in flow
		ZLog.w(TAG, "signInButtonPressed, before signIn");
		working = true;
		mHelper.beginUserInitiatedSignIn();
	}

	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

	/**
	 *  ------------------ ZSocialGamingNetwork support methods ---------------------
	 */

	@Override
	public int getLockedAchievementsCount() {
		return -1;
	}

	@Override
	public String getProviderName() {
		return "GooglePlayServices";
	}

	public ZGooglePlayServicesHelper getServicesHelper() {
		return mHelper;
	}

	@Override
	public boolean isIncremental() {
		return true;
	}

	@Override
	public boolean isNotificationHided() {
		return false;
	}

	@Override
	public boolean isPercentTypeAvailable() {
		return false;
	}

	@Override
	public boolean isPlayerLoggedIn() {
		return signedIn;
	}

	@Override
	public boolean isSignInButtonNeeded() {

		return true;

	}

	@Override
	public boolean isSyncModeAvailable() {
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {

		// A reconnect-required result from the achievements or leaderboards screen drops the
		// connections, marks the player signed out and tells native code on the GL thread; every
		// other result goes to the helper.
		if (requestCode == RC_REQUEST && responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			mHelper.killConnections();
			signedIn = false;

			view.queueEvent(new Runnable() {

				@Override
				public void run() {
					nativeScorerSignedOut();
				}

			});
		} else {
			mHelper.onActivityResult(requestCode, responseCode, intent);
		}

		// Always returns false, whether or not the result was handled here.
		return false;
	}

	@Override
	public void onSignInFailed() {
		ZLog.w(TAG, "onSignInFailed");
		signedIn = false;
		working = false;
	}

	@Override
	public void onSignInSucceeded() {
		ZLog.w(TAG, "onSignInSucceeded");
		working = false;

		// Native code is told only on the transition from signed out, so a repeated success
		// callback does not signal twice.
		if (!signedIn) {
			signedIn = true;

			view.queueEvent(new Runnable() {
				@Override
				public void run() {
					ZLog.i(TAG, "before nativeScorerSignedIn");
					nativeScorerSignedIn();
				}
			});
		}

	}

	@Override
	public String playerId() {

		// Not guarded by signedIn, unlike the report and show methods.
		return Games.Players.getCurrentPlayerId(getApiClient());

	}
	
	@Override
	public boolean reportAchievementAbsoluteValue(String aName, final int value) {
		if (!signedIn) {
			return false;
		}

		// Only the text after the last dot names the resource, e.g. "com.game.ach_first" looks up
		// string "ach_first"; with no dot lastIndexOf gives -1, so the whole name is used.
		String achievementName = aName.substring(aName.lastIndexOf('.') + 1);
		final String realAchievementName = this.getStringResourceByName(achievementName);

		if (realAchievementName.length() == 0) {
			ZLog.e(TAG, "Wrong achievement ID, " + achievementName);
			return false;
		}

		// setStepsImmediate sets the step count to value, whereas reportAchievementValue adds
		// value with increment.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				ZLog.i(TAG, "updateAchievement");
				Games.Achievements.setStepsImmediate(getApiClient(), realAchievementName, value);
			}
		};
		
		// Returns true once the call is posted, before the Games API has run or reported anything.
		ZGooglePlayServices.this.mainActivity.runOnUiThread(r);
		return true;
	}

	@Override
	public boolean reportAchievementPercent(String aName, double percentLocal) {
		// Percent progress is not offered (isPercentTypeAvailable is false), so this always fails.
		ZLog.w(TAG, "Wrong using");
		return false;
	}

	@Override
	public boolean reportAchievementUnlock(String aName) {

		if (!signedIn) {
			return false;
		}

		String achievementName = aName.substring(aName.lastIndexOf('.') + 1);
		final String realAchievementName = getStringResourceByName(achievementName);

		if (realAchievementName.length() == 0) {
			ZLog.e(TAG, "Wrong achievement ID, " + achievementName);
			return false;
		}

		Runnable r = new Runnable() {
			@Override
			public void run() {

				ZLog.i(TAG, "updateAchievement");
				Games.Achievements.unlockImmediate(getApiClient(), realAchievementName);
			}
		};

		ZGooglePlayServices.this.mainActivity.runOnUiThread(r);
		return true;
	}

	@Override
	public boolean reportAchievementValue(String aName, final int value) {
		if (!signedIn) {
			return false;
		}

		String achievementName = aName.substring(aName.lastIndexOf('.') + 1);
		final String realAchievementName = this.getStringResourceByName(achievementName);

		if (realAchievementName.length() == 0) {
			ZLog.e(TAG, "Wrong achievement ID, " + achievementName);
			return false;
		}

		// increment adds value to the current steps, e.g. two calls with 3 give 6 steps.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				ZLog.i(TAG, "updateAchievement");
				Games.Achievements.increment(getApiClient(), realAchievementName, value);

			}
		};

		ZGooglePlayServices.this.mainActivity.runOnUiThread(r);
		return true;
	}

	@Override
	public void reportScoreForCategory(final int score, String category) {

		if (!signedIn) {
			return;
		}
		// Same dotted-name lookup as the achievement methods; an unknown category is logged and
		// dropped, with nothing returned to the caller.
		final String leaderboardID = getStringResourceByName(category.substring(category.lastIndexOf('.') + 1));

		if (leaderboardID.length() == 0) {
			ZLog.e(TAG, "Wrong leaderboard ID, " + category);
			return;
		}

		Runnable r = new Runnable() {

			@Override
			public void run() {

				Games.Leaderboards.submitScore(getApiClient(), leaderboardID, score);
			}
		};

		ZGooglePlayServices.this.mainActivity.runOnUiThread(r);
	}

	@Override
	public void resetAchievements() {

	}

	@Override
	public void showAchievementsView() {
		if (!signedIn) {
			ZLog.e(TAG, "showAchievements error, not signed in");
			return;
		}

		Runnable r = new Runnable() {
			public void run() {

				ZGooglePlayServices.this.mainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), RC_REQUEST);
			}
		};

		ZGooglePlayServices.this.mainActivity.runOnUiThread(r);
	}

	@Override
	public void showLeaderboardsView() {
		if (!signedIn) {
			ZLog.e(TAG, "showAchievements error, not signed in");
			return;
		}

		Runnable r = new Runnable() {
			public void run() {
				ZGooglePlayServices.this.mainActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_REQUEST);
			}
		};

		ZGooglePlayServices.this.mainActivity.runOnUiThread(r);

	}

	@Override
	public void signInButtonPressed() {

		if (working) {
			ZLog.w(TAG, "signInButtonPressed, working");
			return;
		}

		// When already signed in the button signs out; otherwise it starts a user-initiated
		// sign-in. Both paths run on the UI thread.
		if (signedIn) {
			// Already signed in...

			Runnable r = new Runnable() {
				public void run() {
					ZLog.w(TAG, "signInButtonPressed, before signOut");

					// A failing signOut is only logged; signedIn is still cleared and native code
					// is still told of the sign-out.
					try {
						signOut();

					} catch (Exception e) {
						ZLog.e(TAG, "signInButtonPressed()", e);
					}
					signedIn = false;

					view.queueEvent(new Runnable() {
						@Override
						public void run() {
							ZLog.i(TAG, "before nativeScorerSignedOut");
							nativeScorerSignedOut();
						}
					});
				}
			};

			this.mainActivity.runOnUiThread(r);

		} else {
			Runnable r = new Runnable() {
				public void run() {
					beginUserInitiatedSignIn();
				}
			};
			this.mainActivity.runOnUiThread(r);
		}
	}

	protected void signOut() {
		mHelper.signOut();
	}

	/**
	 * ----------------- ZLifecycle override methods ---------------
	 */
	@Override
	public void zOnDestroy() {
		mHelper.onStop();
	}

	@Override
	public void zOnPause() {

	}

	@Override
	public void zOnResume() {

	}

	/**
	 * In this class both native methods are called only from runnables posted with
	 * view.queueEvent, so they run on the GL render thread.
	 */
	public native void nativeScorerSignedIn();

	public native void nativeScorerSignedOut();

}
