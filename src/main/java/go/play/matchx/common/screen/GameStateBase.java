package go.play.matchx.common.screen;

import com.badlogic.gdx.math.Vector3;

import go.play.matchx.common.config.GameConfig;

// Base for the sub-states of a running StateGame
public class GameStateBase {
    public StateGame game = null;
    protected GameConfig config;
    protected Vector3 vector;

    public GameStateBase(StateGame game) {
        this(game, true);
    }

    /**
     * The lightOverlay flag only picks the overlay alpha: 0.2 when true, 0.5 when false.
     */
    public GameStateBase(StateGame game, boolean lightOverlay) {
        this.game = game;
        this.config = GameConfig.getInstance();
        this.vector = new Vector3();
        if (lightOverlay) game.game.setOverlayAlpha(0.2f);
        else game.game.setOverlayAlpha(0.5f);
    }

    /**
     * Defaults to non-modal with no key handling; subclasses override these as needed.
     */
    public boolean isModal() {
        return false;
    }
    public void render() {}
    public boolean handleTouch(int button) {
        return false;
    }
}
