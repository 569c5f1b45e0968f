/*
 * Allows an interstitial only when two minutes have passed since the last allowed one. That time
 * is kept in private shared preferences, so it survives restarts, and the placement is not
 * consulted.
 */
package go.play.android;

import android.app.Activity;
import android.content.SharedPreferences;

import go.play.plugin.ads.InterstitialShowLogic;

/**
 * The app's rule for interstitials: at most one every two minutes, counted across restarts.
 */
public final class GameInterstitialLogic implements InterstitialShowLogic {
    static final long INTERVAL_MILLIS = 2 * 60 * 1000;
    private final SharedPreferences preferences;

    public GameInterstitialLogic(Activity activity) {
        this.preferences = activity.getSharedPreferences("interstitials", Activity.MODE_PRIVATE);
    }

    @Override
    public boolean shouldShow(String placement) {
        long now = System.currentTimeMillis();
        if (now - preferences.getLong("lastShown", 0) < INTERVAL_MILLIS) return false;
        // A true answer is recorded at once, so asking counts as showing.
        preferences.edit().putLong("lastShown", now).apply();
        return true;
    }
}
