/*
 * Finishes a down2 piece's flight to the HUD: credits one to the second progress counter and
 * empties the screen's list of flying sprites.
 */
package go.play.matchx.catalog.match3.chain;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

final class Down2Callback implements TweenCallback {

    final Match3Screen screen;

    Down2Callback(Match3Screen screen) {
        this.screen = screen;
    }

    @Override
    public final void onEvent(int type, BaseTween source) {
        this.screen.rules.applyProgress(new long[]{0L, 1L, 0L});
        this.screen.disappearingSprites.clear();
    }
}
