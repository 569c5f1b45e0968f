/*
 * Owns the game's lifetime. create sets up the camera, batch, assets, tween accessor, stored
 * settings and level data, then opens the menu. Screens are made on first request by name and kept
 * in a map, so each name keeps one instance whose state lasts until dispose, and opening one calls
 * its reset. The black overlay drawn over the screen thins each frame by delta times fadeSpeed.
 */
package go.play.matchx;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.ScreenUtils;

import go.play.matchx.catalog.match3.Match3LevelParser;
import go.play.matchx.catalog.match3.chain.BoostChainScreen;
import go.play.matchx.catalog.match3.chain.MatchLogic;
import go.play.matchx.common.config.LevelConfig;
import go.play.matchx.common.screen.LevelGame;
import go.play.matchx.common.screen.ScreenBase;
import go.play.matchx.common.screen.StartMenu;
import go.play.matchx.common.screen.StateLevels;
import go.play.matchx.helper.Assets;
import go.play.matchx.helper.SpriteAccessor;
import go.play.services.GameServices;

import java.util.HashMap;
import java.util.Map;

/**
 * The game: a 480x800 y-down camera, one batch, the assets, the stored settings and progress,
 * and the screens by name: "StateMenu", "StateLevels" and "StateGame" (the level screen of the
 * game's type). Each frame the current screen is updated, then rendered inside the batch, under
 * the fade overlay.
 */
public abstract class AbstractMainGame implements ApplicationListener {
    /**
     * Only Easy is passed when level screens are created here.
     */
    public enum Difficult { Easy, Normal, Master }

    public enum Type { gmMatch3, gmMatch3LineConnect }

    public final GameServices gameServices;
    /**
     * Chooses which level screen createScreen makes; a subclass sets it in its constructor, before
     * create runs.
     */
    public Type gameType;
    public Preferences preferences;
    public boolean soundEnabled;
    // the highest level won
    public long completedLevels;
    public LevelConfig levels;

    private OrthographicCamera camera;
    private SpriteBatch batch;
    private AssetManager assetManager;
    private final Map<String, ScreenBase> screens = new HashMap<String, ScreenBase>();
    private ScreenBase screen;
    private float overlayAlpha;
    /**
     * Alpha lost per second; at the default 2, an overlay set to 1 through setOverlayAlpha clears
     * in half a second.
     */
    private float fadeSpeed = 2;

    protected AbstractMainGame(GameServices gameServices) {
        this.gameServices = gameServices;
    }

    @Override
    public void create() {
        preferences = Gdx.app.getPreferences("go.play.candysplash");
        soundEnabled = preferences.getBoolean("sound", true);
        completedLevels = preferences.getLong("highlevel");
        camera = new OrthographicCamera();
        // y-down, so world y grows downward like window y, and the regions and fonts in Assets are
        // flipped to match.
        camera.setToOrtho(true, 480, 800);
        batch = new SpriteBatch();
        assetManager = new AssetManager();
        Assets.load(assetManager);
        Tween.registerAccessor(Sprite.class, new SpriteAccessor());
        Tween.setWaypointsLimit(1);
        // Must follow the preferences line, since the level data's constructor reads stored scores
        // and stars through game.preferences.
        levels = new Match3LevelParser(this);
        setScreen("StateMenu");
    }

    private ScreenBase createScreen(String name) {
        switch (name) {
            case "StateMenu":
                return new StartMenu(this);
            case "StateLevels":
                return new StateLevels(this);
            default:
                // Any name other than the two menus gets the level screen, cached under that name.
                return gameType == Type.gmMatch3LineConnect
                    ? new BoostChainScreen(this, Difficult.Easy) : new MatchLogic(this, Difficult.Easy);
        }
    }

    public void setScreen(String name) {
        screen = screens.computeIfAbsent(name, this::createScreen);
        // Runs on every switch, also when returning to a cached screen, to take it back to its
        // start.
        screen.reset();
    }

    // opens the level screen on the given level
    public void setScreen(String name, int level) {
        ((LevelGame) screens.computeIfAbsent(name, this::createScreen)).loadLevel(level);
        // The level is loaded before this reset, so reset starts the screen on that level.
        setScreen(name);
    }

    @Override
    public void render() {
        float delta = Gdx.graphics.getDeltaTime();
        // Updated before drawing, so a frame shows the state after this delta.
        screen.update(delta);
        ScreenUtils.clear(0, 0, 0, 1);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        screen.render();
        if (overlayAlpha > 0) {
            batch.setColor(0, 0, 0, overlayAlpha);
            batch.draw(Assets.background, 0, 0, 480, 800);
            // Restores the tint so the next frame's screen draws are not darkened.
            batch.setColor(Color.WHITE);
            // Example: startFade(0.5) sets fadeSpeed 2; at 60 frames a second alpha falls about
            // 0.033 a frame and reaches 0 after 30 frames.
            overlayAlpha = Math.max(0, overlayAlpha - delta * fadeSpeed);
        }
        batch.end();
    }

    // the screen fades in from black over the given seconds
    public void startFade(float seconds) {
        overlayAlpha = 1;
        fadeSpeed = 1 / seconds;
    }

    public void setOverlayAlpha(float alpha) {
        overlayAlpha = alpha;
    }

    public void playClickSound() {
        if (soundEnabled) Assets.clickSound.play();
    }

    public void playTapSound() {
        if (soundEnabled) Assets.tapSound.play();
    }

    // stores the sound setting
    public void updateSound() {
        preferences.putBoolean("sound", soundEnabled);
        preferences.flush();
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public SpriteBatch getBatch() {
        return batch;
    }

    public OrthographicCamera getCamera() {
        return camera;
    }

    @Override
    public void resize(int width, int height) {
    }

    // the platform may pause the game before create() has run
    @Override
    public void pause() {
        if (screen != null) screen.onPause();
    }

    // screens go on where they were paused
    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        // Screens release first, then the manager frees the textures and sounds it loaded, then
        // the batch.
        for (ScreenBase s : screens.values()) s.release();
        assetManager.dispose();
        batch.dispose();
    }
}
