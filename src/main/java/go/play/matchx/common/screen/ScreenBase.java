package go.play.matchx.common.screen;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;

import go.play.matchx.AbstractMainGame;

/**
 * Base of the game's screens. The game updates and then renders the current screen every frame,
 * inside its batch; a screen takes input once it has set itself up as the input processor.
 */
public abstract class ScreenBase extends InputAdapter {
    public AbstractMainGame game;
    /**
     * Each screen has its own manager. Only the current screen is updated, so other screens'
     * tweens wait.
     */
    protected TweenManager tweenManager;

    public ScreenBase(AbstractMainGame game) {
        this.game = game;
        this.tweenManager = new TweenManager();
    }

    public TweenManager getTweenManager() {
        return tweenManager;
    }

    public void update(double delta) {
        // A subclass that overrides update must call this, or its tweens stop.
        tweenManager.update((float) delta);
    }

    public abstract void render();

    // the screen is shown; it (re)starts what it shows
    public void onShow() {
        // By default, showing a screen runs the same code as resuming it.
        onResume();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    // back to the screen's start, when the game opens it; a screen without a loading phase of its
    // own is shown again at once
    public void reset() {
        onShow();
    }

    public void release() {
    }

    public void setupInput() {
        // There is one input processor at a time; this replaces whichever was set before.
        Gdx.input.setInputProcessor(this);
    }
}
