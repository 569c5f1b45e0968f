/*
 * Tween callback that, whenever its tween fires an event, empties the fallingSprites collection of
 * the StateGame it was built with.
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

final class ClearTweensCallback implements TweenCallback
{
    final StateGame game;
    ClearTweensCallback(StateGame game) {
        this.game = game;
    }

    @Override
    public final void onEvent(int type, BaseTween<?> source) {
        this.game.fallingSprites.clear();
    }
}
