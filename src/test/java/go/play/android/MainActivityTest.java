/*
 * Robolectric tests for the Android host. Each test builds and sets up MainActivity, then checks
 * what reached the static adPlugin and socialPlugin call lists, MobclickAgent.events and the shown
 * toasts after lifecycle steps, back presses, a push extra and AndroidGameServices calls. The
 * plugin lists are static and are read with contains, frequency or their last entries. The last
 * test checks the interstitial interval kept in the "interstitials" preferences.
 */
package go.play.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;

import go.play.candysplash.R;
import go.play.matchx.AbstractMainGame;
import go.play.matchx.LineConnectGame;

/**
 * NoGpuShadow answers libGDX's GL 2.0 check, so setup can get through the activity lifecycle
 * without a GPU.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoGpuShadow.class)
public class MainActivityTest {
    private static final String NO_SERVICES = "Ranking is not available for no Google Play Services found!";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // events is static, so it is cleared first; otherwise an event from an earlier test would
        // break the emptiness check below.
        MobclickAgent.events.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startsTheGameWithItsServicesAndPlugins() throws Exception {
        // The game is held in a private field of the activity, so it is read by reflection.
        Field field = MainActivity.class.getDeclaredField("game");
        field.setAccessible(true);
        LineConnectGame game = (LineConnectGame) field.get(activity);
        assertTrue(game.gameServices instanceof AndroidGameServices);
        assertEquals(AbstractMainGame.Type.gmMatch3LineConnect, game.gameType);
        assertEquals(activity.getString(R.string.app_name), MainActivity.appName);
        assertTrue(MainActivity.adPlugin.calls.containsAll(java.util.List.of("onStart", "onResume")));
        assertTrue(MainActivity.socialPlugin.calls.contains("onStart"));
        assertTrue(MobclickAgent.events.isEmpty());

        // RESULT_OK is -1, so the social plugin must record the request code and result as
        // "onActivityResult 9001 -1".
        activity.onActivityResult(9001, Activity.RESULT_OK, null);
        assertTrue(MainActivity.socialPlugin.calls.contains("onActivityResult 9001 -1"));

        controller.pause().stop();
        assertTrue(MainActivity.adPlugin.calls.containsAll(java.util.List.of("onPause", "onStop")));
        assertTrue(MainActivity.socialPlugin.calls.contains("onStop"));
        // After a stop and restart, onResume must be the latest ad call, so the ad plugin hears
        // resume after start.
        controller.start().resume();
        assertEquals("onResume", MainActivity.adPlugin.calls.get(MainActivity.adPlugin.calls.size() - 1));
    }

    @Test
    public void backGoesToTheAdsFirstAndClosesOnlyWhenTheyDecline() {
        // While the ad plugin reports back as handled, the activity stays open. A declined back
        // finishes it, and both presses must reach the plugin.
        MainActivity.adPlugin.setBackHandled(true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        MainActivity.adPlugin.setBackHandled(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(2, java.util.Collections.frequency(MainActivity.adPlugin.calls, "onBackPressed"));
    }

    @Test
    public void openedFromAPushItReportsTheEventAsViewed() {
        // A separate activity built with a "pushExtra" extra must log that extra's value once as
        // an event with status viewed.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pushExtra", "weekend_bonus")).setup();
        assertEquals(java.util.List.of("weekend_bonus {status=viewed}"), MobclickAgent.events);
    }

    @Test
    public void servicesReachTheirPluginsWithTheirArguments() {
        AndroidGameServices services = new AndroidGameServices();
        services.rate();
        services.share("Amazing! I win the level 3 .\r");
        services.submitScore("leaderboard_levels", 3);
        services.unlockAchievement("achievement_level_10");
        services.incrementAchievement("achievement_star_boost", 1);
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        services.submitEvent("levels", params);
        services.showSplashInterstitial();
        services.showInterstitial("win");

        // share must wrap the text with the app title in front and a store line after it. The last
        // five social calls must be exactly these five, in this order.
        assertEquals(java.util.List.of("rate",
            "share Berry Lines - Play Now! | Amazing! I win the level 3 .\rPlay Berry Lines on Google Play: "
                + "https://play.google.com/store/apps/details?id=go.play.candysplash",
            "submitScore leaderboard_levels 3", "unlockAchievement achievement_level_10",
            "incrementAchievement achievement_star_boost 1"),
            MainActivity.socialPlugin.calls.subList(MainActivity.socialPlugin.calls.size() - 5, MainActivity.socialPlugin.calls.size()));
        assertTrue(MainActivity.adPlugin.calls.contains("event levels {level=3}"));
        assertTrue(MainActivity.adPlugin.calls.contains("interstitial splash"));
        // A "win" interstitial asked for straight after the splash one must not reach the ads,
        // which matches the interval rule in the last test.
        assertFalse(MainActivity.adPlugin.calls.contains("interstitial win"));
    }

    @Test
    public void leaderboardsAndAchievementsNeedPlayServicesOrShowAToast() {
        AndroidGameServices services = new AndroidGameServices();
        // With play services unavailable, each of the three calls shows the same toast and none of
        // them reaches the plugin.
        services.showAllLeaderboards();
        assertEquals(NO_SERVICES, ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        services.showLeaderboard("leaderboard_levels");
        services.showAchievements();
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(MainActivity.socialPlugin.calls.contains("showAllLeaderboards"));

        // Once the plugin reports itself available, all three calls go through and the toast count
        // stays at three.
        MainActivity.socialPlugin.setAvailable(true);
        services.showAllLeaderboards();
        services.showLeaderboard("leaderboard_levels");
        services.showAchievements();
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(MainActivity.socialPlugin.calls.containsAll(java.util.List.of(
            "showAllLeaderboards", "showLeaderboard leaderboard_levels", "showAchievements")));
    }

    @Test
    public void interstitialsShowAtMostOnceInTheirInterval() {
        // A fresh logic allows "splash" but not "win".
        GameInterstitialLogic logic = new GameInterstitialLogic(activity);
        assertTrue(logic.shouldShow("splash"));
        assertFalse(logic.shouldShow("win"));
        // A lastShown time one full interval in the past makes a newly built logic allow "win".
        activity.getSharedPreferences("interstitials", Activity.MODE_PRIVATE).edit()
            .putLong("lastShown", System.currentTimeMillis() - GameInterstitialLogic.INTERVAL_MILLIS).apply();
        assertTrue(new GameInterstitialLogic(activity).shouldShow("win"));
    }
}
