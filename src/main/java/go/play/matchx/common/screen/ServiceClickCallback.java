package go.play.matchx.common.screen;

import go.play.engine.ui.widget.ButtonListener;

/**
 * Attached to the share button; it opens the game services screen, all leaderboards.
 */
final class ServiceClickCallback implements ButtonListener
{
    final StateMenu menu;
    ServiceClickCallback(StateMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick() {
        this.menu.game.gameServices.showAllLeaderboards();
    }
}
