package go.play.matchx;

/**
 * The ids that the game services know this game's achievements and leaderboards by.
 */
public final class LevelData {
    /**
     * Kept in the order of GameService.AchievementBoost, then the ones for levels 10 and 20.
     */
    public static final String[] achievementIds = {
        "achievement_star_boost", "achievement_magic_boost", "achievement_boost_swap",
        "achievement_level_10", "achievement_level_20"
    };
    /**
     * GameService.getId reads this by difficulty; it has one entry, at index 0.
     */
    public static final String[] leaderboardIds = { "leaderboard_levels" };

    private LevelData() {
    }
}
