package go.play.services;

import java.util.HashMap;

/**
 * Bridge from game code to platform services such as ads, sharing, leaderboards and achievements,
 * so the game itself stays free of platform classes.
 */
public abstract interface GameServices
{
  public abstract void rate();

  public abstract void share(String text);

  public abstract void showAchievements();

  public abstract void showAllLeaderboards();

  public abstract void showInterstitial(String placement);

  public abstract void showLeaderboard(String leaderboardId);

  public abstract void showSplashInterstitial();

  /**
   * The params map is raw, so key and value types are not checked here.
   */
  public abstract void submitEvent(String eventId, HashMap params);

  public abstract void submitScore(String leaderboardId, long score);

  public abstract void unlockAchievement(String achievementId);

  public abstract void incrementAchievement(String achievementId, int steps);

  public abstract String[] getAchievementIds();

  public abstract String[] getLeaderboardIds();
}
