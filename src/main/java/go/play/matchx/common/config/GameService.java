package go.play.matchx.common.config;

import go.play.matchx.LevelData;
import go.play.services.GameServices;

/**
 * The game's use of the platform's game services: which leaderboard and achievement each action
 * reaches. Achievement ids come in the order of AchievementBoost, then one for every 10 levels won.
 */
public final class GameService {
    public enum AchievementBoost { STAR, MAGIC, SWAP }

    private GameService() {
    }

    // the leaderboard id of a difficulty
    public static String getId(int difficulty) {
        // LevelData.leaderboardIds has one entry, so difficulty 0 is the only index it holds.
        return LevelData.leaderboardIds[difficulty];
    }

    public static void showAchievements(GameServices services) {
        services.showAchievements();
    }

    // opens the default leaderboard
    public static void showDefaultLeaderboard(GameServices services) {
        // Takes the first id of the services' own list, not LevelData's.
        services.showLeaderboard(services.getLeaderboardIds()[0]);
    }

    // opens the leaderboard of a score key; "default" is the default leaderboard
    public static void showLeaderboard(GameServices services, String scoreKey) {
        if ("default".equals(scoreKey)) showDefaultLeaderboard(services);
        else services.showLeaderboard(scoreKey);
    }

    // a boost made or fired counts towards its achievement
    public static void applyBoost(GameServices services, AchievementBoost boost) {
        // The enum's ordinal picks the id, so reordering AchievementBoost changes which
        // achievement counts. For example, SWAP has ordinal 2 and reaches the third id.
        services.incrementAchievement(services.getAchievementIds()[boost.ordinal()], 1);
    }

    // a new highest level won: the leaderboard gets it, and every 10 levels unlock an achievement
    public static void submitLevel(GameServices services, int level) {
        // The score is the level number itself.
        services.submitScore(services.getLeaderboardIds()[0], level);
        String[] ids = services.getAchievementIds();
        // With three boosts, level 10 gives index 3 and level 20 gives 4. Level 30 gives 5, past
        // five ids, so nothing is unlocked.
        int index = AchievementBoost.values().length + level / 10 - 1;
        // Levels that are not multiples of 10 unlock nothing.
        if (level % 10 == 0 && index < ids.length) services.unlockAchievement(ids[index]);
    }
}
