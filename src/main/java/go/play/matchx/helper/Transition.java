package go.play.matchx.helper;

import go.play.matchx.AbstractMainGame;

/**
 * Fades a screen in from black, through the game's overlay.
 */
public final class Transition {
    private static final float DURATION = 0.5f;
    private final AbstractMainGame game;
    private float time;

    public Transition(AbstractMainGame game) {
        this.game = game;
        game.setOverlayAlpha(1);
    }

    /**
     * Alpha falls linearly from 1 to 0 over DURATION and then stays at 0. After 0.25 s it is 0.5.
     */
    public void update(float delta) {
        time += delta;
        game.setOverlayAlpha(Math.max(0, 1 - time / DURATION));
    }
}
