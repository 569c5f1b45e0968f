/*
 * Tween callback that clears the hintActive flag of its StateGame whenever its tween fires an
 * event.
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

final class ResetFlagCallback implements TweenCallback
{
    final StateGame game;
    ResetFlagCallback(StateGame game) {
        this.game = game;
    }

    @Override
    public final void onEvent(int type, BaseTween<?> source) {
        game.hintActive = false;
    }
}
