/*
 * Button listener that flips the game's soundEnabled flag on each click; StateMenu.touchDown then
 * calls updateSound.
 */
package go.play.matchx.common.screen;

import go.play.engine.ui.widget.ButtonListener;

final class SoundToggleCallback implements ButtonListener
{
    final StateMenu menu;
    SoundToggleCallback(StateMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick() {
        this.menu.game.soundEnabled = !this.menu.game.soundEnabled;
    }
}
