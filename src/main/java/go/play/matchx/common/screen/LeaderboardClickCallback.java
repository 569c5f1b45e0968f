/*
 * Holds the StateMenu it was built with and, on each click, passes that menu's game.gameServices
 * object to the static GameService helper.
 */
package go.play.matchx.common.screen;

import go.play.engine.ui.widget.ButtonListener;
import go.play.matchx.common.config.GameService;

/**
 * The leaderboard button's listener; it calls GameService.showDefaultLeaderboard.
 */
final class LeaderboardClickCallback implements ButtonListener
{
    final StateMenu menu;
    LeaderboardClickCallback(StateMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick() {
        GameService.showDefaultLeaderboard(this.menu.game.gameServices);
    }
}
