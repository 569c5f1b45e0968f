/*
 * Starts the libGDX game and publishes the ad and social plugins, the app name and the store link
 * through static fields that AndroidGameServices reads. The lifecycle callbacks pass start, stop,
 * pause, resume, back presses and activity results on to the plugins. Because the fields are
 * static, service calls reach the plugins of whichever activity instance ran onCreate last.
 */
package go.play.android;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.umeng.analytics.MobclickAgent;

import go.play.candysplash.R;
import go.play.matchx.LineConnectGame;
import go.play.plugin.ads.AdPlugin;
import go.play.plugin.social.SocialPlugin;

import java.util.HashMap;

public class MainActivity extends AndroidApplication
{
  public static AdPlugin adPlugin;
  public static String appName;
  public static String shareUrl;
  public static SocialPlugin socialPlugin;
  private LineConnectGame game;

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    socialPlugin.onActivityResult(requestCode, resultCode, data);
  }

  public void onBackPressed()
  {
    // The ad plugin gets the first chance at the back key, and the default back handling runs only
    // when the plugin returns false.
    if (!adPlugin.onBackPressed())
      super.onBackPressed();
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    appName = getString(R.string.app_name);
    shareUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
    AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
    configuration.useAccelerometer = false;
    configuration.useCompass = false;
    this.game = new LineConnectGame(new AndroidGameServices());
    initialize(this.game, configuration);
    // The plugins are created only after initialize returns, so the static fields are still null
    // until onCreate reaches these lines.
    adPlugin = new AdPlugin(this);
    adPlugin.setInterstitialShowLogic(new GameInterstitialLogic(this));
    socialPlugin = new SocialPlugin(this, 0);
    // When the launching intent carries a pushExtra string, its value is logged as a Umeng event
    // id with the status viewed.
    String pushExtra = getIntent().getStringExtra("pushExtra");
    if (pushExtra != null)
    {
      HashMap<String, String> eventParams = new HashMap<String, String>();
      eventParams.put("status", "viewed");
      MobclickAgent.onEvent(this, pushExtra, eventParams);
    }
  }

  protected void onPause()
  {
    super.onPause();
    adPlugin.onPause();
  }

  protected void onResume()
  {
    super.onResume();
    adPlugin.onResume();
  }

  protected void onStart()
  {
    super.onStart();
    adPlugin.onStart();
    socialPlugin.onStart();
  }

  protected void onStop()
  {
    super.onStop();
    adPlugin.onStop();
    socialPlugin.onStop();
  }
}
