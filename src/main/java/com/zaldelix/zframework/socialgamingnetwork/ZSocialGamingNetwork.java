/*
 * Declares what a social gaming provider offers the game: capability queries, sign-in state and
 * the sign-in button, achievement and score reporting, and opening the provider's achievements and
 * leaderboards screens.
 */
package com.zaldelix.zframework.socialgamingnetwork;

public interface ZSocialGamingNetwork {

	public int getLockedAchievementsCount();

	public String getProviderName();

	public boolean isIncremental();

	public boolean isNotificationHided();
	public boolean isPercentTypeAvailable();

	public boolean isPlayerLoggedIn();
	public boolean isSignInButtonNeeded();

	public boolean isSyncModeAvailable();
	
	public String playerId();

	/**
	 * ZGooglePlayServices sets the counter to counterValue here, while its reportAchievementValue
	 * adds counterValue to the current count.
	 */
	public boolean reportAchievementAbsoluteValue(String achievementId, int counterValue);

	public boolean reportAchievementPercent(String achievementId, double percent);

	public boolean reportAchievementUnlock(String achievementId);

	public boolean reportAchievementValue(String achievementId, int counterValue);

	public void reportScoreForCategory(int score, String category);

	public void resetAchievements();

	public void showAchievementsView();

	public void showLeaderboardsView();

	public void signInButtonPressed();
}
