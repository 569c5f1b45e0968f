/*
 * Tween callback tied to one sprite and one board cell: when fired, it hides the sprite and gives
 * that cell's piece the default boost.
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.graphics.g2d.Sprite;

import go.play.matchx.common.core.Cell;

final class SpriteFadeCallback implements TweenCallback
{
    final StateGame game;
    final Sprite sprite;
    final Cell gem;
    SpriteFadeCallback(StateGame game, Sprite sprite, Cell gem) {
        this.game = game;
        this.sprite = sprite;
        this.gem = gem;
    }

    @Override
    public final void onEvent(int type, BaseTween<?> source) {
        this.sprite.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        // The piece is looked up by the cell's x and y when the event fires, not when the callback
        // is built.
        game.board.getPiece(this.gem.x, this.gem.y).setBoost(game.defaultBoost());
    }
}
