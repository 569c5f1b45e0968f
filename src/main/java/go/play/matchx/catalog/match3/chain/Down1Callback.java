/*
 * Finishes a down1 piece's flight to the HUD: credits one to the first progress counter and
 * empties the screen's list of flying sprites.
 */
package go.play.matchx.catalog.match3.chain;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

final class Down1Callback implements TweenCallback {

    final Match3Screen screen;

    Down1Callback(Match3Screen screen) {
        this.screen = screen;
    }

    @Override
    public final void onEvent(int type, BaseTween source) {
        this.screen.rules.applyProgress(new long[]{1L, 0L, 0L});
        this.screen.disappearingSprites.clear();
    }
}
