/*
 * Adapts each GameServices call to the ad or social plugin held in MainActivity's static fields,
 * so those fields must be assigned before any method here runs. The three methods that open
 * leaderboard or achievement screens first ask the social plugin whether it is available, and show
 * a toast instead when it is not. The two id lookups skip the plugins and return arrays from
 * LevelData.
 */
package go.play.android;

import go.play.matchx.LevelData;
import go.play.services.GameServices;

import java.util.HashMap;

public final class AndroidGameServices
        implements GameServices {
    @Override
    public final void rate() {
        MainActivity.socialPlugin.rate();
    }

    @Override
    public final void share(String text) {
        String title = MainActivity.appName + " - Play Now!";
        String body = text + "Play " + MainActivity.appName + " on Google Play: " + MainActivity.shareUrl;
        MainActivity.socialPlugin.share2Social(title, body);
    }

    @Override
    public final void showSplashInterstitial() {
        MainActivity.adPlugin.showSplashInterstitial();
    }

    @Override
    public final void showInterstitial(String placement) {
        MainActivity.adPlugin.showInterstitial(placement);
    }

    @Override
    public final void showAllLeaderboards() {
        if (!MainActivity.socialPlugin.isAvailable()) {
            MainActivity.socialPlugin.showToast("Ranking is not available for no Google Play Services found!");
            return;
        }
        MainActivity.socialPlugin.showAllLeaderboards();
    }

    @Override
    public final void showLeaderboard(String leaderboardId) {
        if (!MainActivity.socialPlugin.isAvailable()) {
            MainActivity.socialPlugin.showToast("Ranking is not available for no Google Play Services found!");
            return;
        }
        MainActivity.socialPlugin.showLeaderboard(leaderboardId);
    }

    @Override
    public final void submitScore(String leaderboardId, long score) {
        // Unlike the show methods, score, unlock and increment calls go to the plugin without an
        // availability check.
        MainActivity.socialPlugin.submitScore(leaderboardId, score);
    }

    @Override
    public final void submitEvent(String eventId, HashMap params) {
        MainActivity.adPlugin.submitEvent(eventId, params);
    }

    @Override
    public final void showAchievements() {
        if (!MainActivity.socialPlugin.isAvailable()) {
            MainActivity.socialPlugin.showToast("Ranking is not available for no Google Play Services found!");
            return;
        }
        MainActivity.socialPlugin.showAchievements();
    }

    @Override
    public final void unlockAchievement(String achievementId) {
        MainActivity.socialPlugin.unlockAchievement(achievementId);
    }

    @Override
    public final void incrementAchievement(String achievementId, int steps) {
        MainActivity.socialPlugin.incrementAchievement(achievementId, steps);
    }

    @Override
    public final String[] getAchievementIds() {
        // This returns LevelData's own array rather than a copy, so a caller that writes into it
        // changes the ids that every later caller sees.
        return LevelData.achievementIds;
    }

    @Override
    public final String[] getLeaderboardIds() {
        return LevelData.leaderboardIds;
    }
}
