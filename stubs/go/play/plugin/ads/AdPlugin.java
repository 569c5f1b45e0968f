package go.play.plugin.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in (stubs/) for the maker's unpublished ad plugin: no ads are shown. It records each call
 * it is given in calls, and records an interstitial as shown only when the show logic allows it.
 */
public class AdPlugin {
    public final List<String> calls = new ArrayList<String>();
    private InterstitialShowLogic showLogic;
    private boolean backHandled;

    public AdPlugin(Activity activity) {
    }

    public void setInterstitialShowLogic(InterstitialShowLogic showLogic) {
        this.showLogic = showLogic;
    }

    // what onBackPressed answers: whether an ad took the Back key; false unless a test says so
    public void setBackHandled(boolean backHandled) {
        this.backHandled = backHandled;
    }

    public boolean onBackPressed() {
        calls.add("onBackPressed");
        return backHandled;
    }

    public void onPause() {
        calls.add("onPause");
    }

    public void onResume() {
        calls.add("onResume");
    }

    public void onStart() {
        calls.add("onStart");
    }

    public void onStop() {
        calls.add("onStop");
    }

    public void showSplashInterstitial() {
        showInterstitial("splash");
    }

    public void showInterstitial(String placement) {
        if (showLogic.shouldShow(placement)) calls.add("interstitial " + placement);
    }

    public void submitEvent(String eventId, HashMap params) {
        calls.add("event " + eventId + " " + params);
    }
}
