/*
 * Tween callback that returns the game to State.Wait and, only when an action is pending, builds a
 * guide table and sets it as the showing popup.
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

final class ShowGuideCallback implements TweenCallback
{
    final StateGame game;
    ShowGuideCallback(StateGame game) {
        this.game = game;
    }

    @Override
    public final void onEvent(int type, BaseTween<?> source) {
        this.game.state = StateGame.State.Wait;
        if (game.hasPendingAction()){
            this.game.guideTable = game.createGuideTable();
            this.game.popup = StateGame.StatePopup.ShowingGuideTable;
        }
    }
}
