/*
 * The set of platform features the game core calls: rating, sharing, ads, analytics events,
 * leaderboards and achievements. AndroidGameServices supplies them on Android, and LineConnectGame
 * receives an instance of it.
 */
package go.play.services;

import java.util.HashMap;

public interface GameServices
{
  void rate();

  void share(String text);

  void showAchievements();

  void showAllLeaderboards();

  void showInterstitial(String placement);

  void showLeaderboard(String leaderboardId);

  void showSplashInterstitial();

  void submitEvent(String eventId, HashMap params);

  void submitScore(String leaderboardId, long score);

  void unlockAchievement(String achievementId);

  void incrementAchievement(String achievementId, int steps);

  String[] getAchievementIds();

  String[] getLeaderboardIds();
}
