/*
 * Shows the pause dialog over a level game and turns taps on it into menu, retry, leaderboard and
 * sound actions. The constructor leaves the dialog in ShowScores, the only state render draws in,
 * and records whether the game was in target mode. render draws each button image where its hit
 * box tests taps. Menu and retry share Rectangle constants for this, but the leaderboard and sound
 * positions are written out twice, so moving one means editing both places.
 */
package go.play.matchx.common.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import go.play.matchx.common.config.GameService;
import go.play.matchx.helper.Assets;
import go.play.engine.ui.widget.HitBox;

public final class PauseTable extends GameStateBase {

    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------
    protected static float bestRowY = 410;
    /**
     * Used by both the hit boxes and render, so the drawn menu and retry buttons sit where taps
     * are tested.
     */
    private static final Rectangle leftButtonBounds = new Rectangle(80, 492, 85, 85);
    private static final Rectangle rightButtonBounds = new Rectangle(200, 484, 207, 85);

    // -------------------------------------------------------------------------
    // Interaction fields
    // -------------------------------------------------------------------------

    HitBox leftButton = new HitBox(leftButtonBounds);
    HitBox rightButton = new HitBox(rightButtonBounds);
    /**
     * These two areas repeat the coordinates render uses for the leaderboard and sound icons;
     * change them together.
     */
    HitBox leaderboardButton = new HitBox(new Rectangle(300, 334, 60, 60));
    HitBox soundButton = new HitBox(new Rectangle(300, 394, 60, 60));

    /**
     * States of the pause table.
     */
    public enum State {
        RequestPlayerName, ShowScores,
    }

    private State state;

    /**
     * Captured from isTargetMode() once, when the dialog is created.
     */
    boolean wasActive;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    public PauseTable(StateGame game) {
        super(game, false);
        // RequestPlayerName is overwritten at once, so the dialog begins in ShowScores and render
        // draws it from the first frame.
        state = State.RequestPlayerName;
        state = State.ShowScores;
        wasActive = this.game.isTargetMode();
    }

    /**
     * Handles taps on the dialog's buttons.
     */
    @Override
    public final boolean handleTouch(int button) {
        // Only the left button is handled. The raw input coordinates are unprojected into world
        // space before any hit test.
        if (button == Buttons.LEFT) {
            // Gdx.input reports screen pixels with y pointing down. Unprojecting through the game
            // camera turns them into the world coordinates that the hit boxes are laid out in.
            vector.x = Gdx.input.getX();
            vector.y = Gdx.input.getY();
            game.game.getCamera().unproject(vector);
            // Buttons are checked in order and only the first match acts.
            if (leftButton.contains((int) vector.x, (int) vector.y)) {
                game.game.playClickSound();
                // Switches to the level list and then starts a fade, the same fade call the retry
                // branch makes.
                game.game.setScreen("StateLevels");
                game.game.startFade(1.0F);
            } else if (rightButton.contains((int) vector.x, (int) vector.y)) {
                game.game.playClickSound();
                // Retry resets the running game in place instead of changing screen.
                game.reset();
                game.game.startFade(1.0F);
            } else if (leaderboardButton.contains((int) vector.x, (int) vector.y)) {
                game.game.playClickSound();
                // Opens the leaderboard through game services for this game's score key.
                GameService.showLeaderboard(game.game.gameServices, game.getScoreKey()); // Click Leaderboard
            } else if (soundButton.contains((int) vector.x, (int) vector.y)) {
                // Flips the sound flag, applies it through updateSound, and only then plays the
                // click.
                game.game.soundEnabled = !game.game.soundEnabled;
                game.game.updateSound();
                game.game.playClickSound();
            }
        }
        // Returns false even when a button acted.
        return false;
    }


    @Override
    public final boolean isModal() {
        return false;
    }


    /**
     * Paused dialog: level, score, best, Leaderboard, sound, 2 buttons (Menu / Retry).
     */
    @Override
    public final void render() {
        SpriteBatch batch = game.game.getBatch();

        if (state == State.ShowScores) {
            // Background
			batch.draw(Assets.pausePanel, 20, 180);

            // Title
            Assets.textFont.setColor(Color.valueOf("A56941"));
            Assets.textFont.draw(batch, "Level-" + ((LevelGame) game).getLevelLabel(), 200, 200);
            // textFont is a shared font, so its colour is set back to white after the brown title
            // or later text would be tinted.
            Assets.textFont.setColor(Color.WHITE);

            // Buttons
            batch.draw(Assets.menuButton, leftButtonBounds.x, leftButtonBounds.y);
            batch.draw(Assets.retryButton, rightButtonBounds.x, rightButtonBounds.y);

            // Score
            Assets.titleFont.draw(batch, "Paused", 200, 290);
            // Right-aligns the label at x = 200 by subtracting its measured width. The value
            // starts at 210, leaving a 10-unit gap; the Best row below does the same.
            float x = 200 - new GlyphLayout(Assets.textFont, "Score:").width;
            Assets.textFont.draw(batch, "Score:", x, 350);
            Assets.textFont.draw(batch, (game.rules.getScore()) + "", 210, 350);

            // Best score
            x = 200 - new GlyphLayout(Assets.textFont, "Best:").width;
            Assets.textFont.draw(batch, "Best:", x, 410);
            // The Best row shows the level game's getTarget() value.
            Assets.textFont.draw(batch, (((LevelGame) game).getTarget()) + "", 210, 410);

            // Leaderboard and sound
            batch.setColor(Color.WHITE);
            // Drawn at the same 60 by 60 squares that leaderboardButton and soundButton test.
            batch.draw(Assets.leaderboardIcon, 300, 334, 60, 60);
            // The icon is picked from soundEnabled each frame, so a toggle shows on the next
            // render.
            batch.draw(game.game.soundEnabled ? Assets.soundOnIcon : Assets.soundOffIcon, 300, 394, 60, 60);
        }
    }
}
