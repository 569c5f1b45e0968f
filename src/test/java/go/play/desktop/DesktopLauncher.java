package go.play.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.LevelData;
import go.play.matchx.LineConnectGame;
import go.play.services.GameServices;

/**
 * The host's part on a desktop: LineConnectGame in a 480x800 LWJGL3 window, standing in for the
 * phone's GL surface, with GameServices that only print each call. The argument "swap" plays the
 * swap game type instead of line connect.
 */
public final class DesktopLauncher {
    public static void main(String[] args) {
        // Every call is printed with its arguments. The two id lookups answer with LevelData's
        // lists. Everything else returns null, so any other method must be void or return an
        // object, because null for a primitive return throws.
        GameServices services = (GameServices) Proxy.newProxyInstance(GameServices.class.getClassLoader(),
            new Class<?>[]{GameServices.class}, (proxy, method, arguments) -> {
                System.out.println("GameServices." + method.getName()
                    + (arguments == null ? "()" : Arrays.deepToString(arguments)));
                if (method.getName().equals("getAchievementIds")) return LevelData.achievementIds;
                if (method.getName().equals("getLeaderboardIds")) return LevelData.leaderboardIds;
                return null;
            });
        LineConnectGame game = new LineConnectGame(services);
        // gameType is set before the application starts, so create() already sees it.
        if (Arrays.asList(args).contains("swap")) game.gameType = AbstractMainGame.Type.gmMatch3;
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Berry Lines");
        config.setWindowedMode(480, 800);
        config.setResizable(false);
        config.disableAudio(true);
        new Lwjgl3Application(game, config);
    }
}
