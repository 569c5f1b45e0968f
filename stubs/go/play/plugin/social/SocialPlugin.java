package go.play.plugin.social;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for the maker's unpublished Play Games and sharing plugin: it records each
 * call it is given in calls, shows its toasts with Android's Toast, and reports Play Services
 * missing unless a test says otherwise.
 */
public class SocialPlugin {
    public final List<String> calls = new ArrayList<String>();
    private final Activity activity;
    private boolean available;

    public SocialPlugin(Activity activity, int options) {
        this.activity = activity;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    public void showToast(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void rate() {
        calls.add("rate");
    }

    public void share2Social(String title, String text) {
        calls.add("share " + title + " | " + text);
    }

    public void showAllLeaderboards() {
        calls.add("showAllLeaderboards");
    }

    public void showLeaderboard(String leaderboardId) {
        calls.add("showLeaderboard " + leaderboardId);
    }

    public void showAchievements() {
        calls.add("showAchievements");
    }

    public void submitScore(String leaderboardId, long score) {
        calls.add("submitScore " + leaderboardId + " " + score);
    }

    public void unlockAchievement(String achievementId) {
        calls.add("unlockAchievement " + achievementId);
    }

    public void incrementAchievement(String achievementId, int steps) {
        calls.add("incrementAchievement " + achievementId + " " + steps);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onStart() {
        calls.add("onStart");
    }

    public void onStop() {
        calls.add("onStop");
    }
}
