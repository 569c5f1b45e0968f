/*
 * Tween callback that switches its StateGame into State.FallingGems whenever its tween fires,
 * whatever the event type or source.
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

final class FallingGemsCallback implements TweenCallback
{
    final StateGame game;
    FallingGemsCallback(StateGame game) {
        this.game = game;
    }

    @Override
    public final void onEvent(int type, BaseTween<?> source) {
        this.game.state = StateGame.State.FallingGems;
    }
}
