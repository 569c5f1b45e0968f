/*
 * Shows the end-of-level table over the level screen and turns a left press into an action. It
 * tests the unprojected touch against the same rectangles the buttons are drawn at. Menu and Retry
 * always answer; Next and Share are drawn and answer only when won is true, which comes from the
 * level screen's isTargetMode at construction.
 */
package go.play.matchx.common.screen.newui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import go.play.engine.ui.widget.HitBox;
import go.play.matchx.common.screen.GameStateBase;
import go.play.matchx.common.screen.LevelGame;
import go.play.matchx.common.screen.StateGame;
import go.play.matchx.helper.Assets;

/**
 * Score table at a level's end: result, score, goal reached against its target and stars; Menu, Retry,
 * and Next and Share after a win.
 */
public final class GameUi extends GameStateBase {
    /**
     * World coordinates of the y-down camera, used both for drawing and for hit tests.
     */
    private static final Rectangle menuBounds = new Rectangle(30, 500, 85, 85);
    private static final Rectangle retryBounds = new Rectangle(125, 500, 207, 85);
    private static final Rectangle nextBounds = new Rectangle(340, 500, 120, 85);
    private static final Rectangle shareBounds = new Rectangle(380, 300, 60, 60);

    /**
     * Only their bounds are tested here; handleTouch picks the action.
     */
    HitBox menuButton = new HitBox(menuBounds);
    HitBox retryButton = new HitBox(retryBounds);
    HitBox nextButton = new HitBox(nextBounds);
    HitBox shareButton = new HitBox(shareBounds);

    private final boolean won;
    private final long goalValue;

    public GameUi(StateGame game, long goalValue) {
        super(game);
        this.won = game.isTargetMode();
        this.goalValue = goalValue;
    }

    @Override
    public boolean handleTouch(int button) {
        if (button == Buttons.LEFT) {
            vector.x = Gdx.input.getX();
            vector.y = Gdx.input.getY();
            // Turns window pixels into world coordinates, so the hits hold at any window size.
            game.game.getCamera().unproject(vector);
            if (menuButton.contains((int) vector.x, (int) vector.y)) {
                game.game.playClickSound();
                game.game.setScreen("StateLevels");
                game.game.startFade(1.0F);
            } else if (retryButton.contains((int) vector.x, (int) vector.y)) {
                game.game.playClickSound();
                // Restarts the same level through the level screen's reset.
                game.reset();
                game.game.startFade(1.0F);
            } else if (won && nextButton.contains((int) vector.x, (int) vector.y)) {
                game.game.playClickSound();
                ((LevelGame) game).nextLevel();
                game.reset();
                game.game.startFade(1.0F);
            } else if (won && shareButton.contains((int) vector.x, (int) vector.y)) {
                game.game.playClickSound();
                game.game.gameServices.share(game.getShareMessage());
            }
        }
        // False whether or not a button was hit.
        return false;
    }

    @Override
    public void render() {
        SpriteBatch batch = game.game.getBatch();
        batch.draw(Assets.pausePanel, 20, 180);
        Assets.titleFont.draw(batch, won ? "Level complete!" : "Level failed", 60, 210);
        // Brown for the level line only; white is set back for the lines after it.
        Assets.textFont.setColor(Color.valueOf("A56941"));
        Assets.textFont.draw(batch, "Level-" + ((LevelGame) game).getLevelLabel(), 60, 260);
        Assets.textFont.setColor(Color.WHITE);
        Assets.textFont.draw(batch, "Score: " + game.rules.getScore(), 60, 310);
        // Shown as reached/target, e.g. 12/20.
        Assets.textFont.draw(batch, "Goal: " + goalValue + "/" + game.rules.getGoal().getTotal(), 60, 360);
        int stars = ((LevelGame) game).getStars();
        for (int i = 0; i < 3; i++)
            batch.draw(i < stars ? Assets.starOn : Assets.starOff, 140 + i * 70, 400, 60, 60);
        batch.draw(Assets.menuButton, menuBounds.x, menuBounds.y);
        batch.draw(Assets.retryButton, retryBounds.x, retryBounds.y);
        if (won) {
            batch.draw(Assets.nextButton, nextBounds.x, nextBounds.y);
            batch.draw(Assets.shareIcon, shareBounds.x, shareBounds.y, shareBounds.width, shareBounds.height);
        }
    }
}
