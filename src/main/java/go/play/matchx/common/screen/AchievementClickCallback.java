package go.play.matchx.common.screen;

import go.play.engine.ui.widget.ButtonListener;
import go.play.matchx.common.config.GameService;

/**
 * Attached to the achievement button; it opens the achievements screen.
 */
final class AchievementClickCallback implements ButtonListener
{
    final StateMenu menu;
    AchievementClickCallback(StateMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick() {
        GameService.showAchievements(menu.game.gameServices);
    }
}
