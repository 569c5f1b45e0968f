/*
 * Guide overlay for the swap game that animates a hint sprite over the cells from getCellIndices.
 * When the player taps a hinted cell while a gem is selected, it passes that cell to the game's
 * drag handler so the swap is set up, then advances the guide. The constructor starts the first
 * animation, and each advance rebuilds it while entries remain.
 */
package go.play.matchx.catalog.match3.chain;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import go.play.matchx.common.core.Cell;
import go.play.matchx.common.screen.GuideTable;
import go.play.matchx.common.screen.StateGame;
import go.play.matchx.helper.Assets;

public final class SwapHintTable
    extends GuideTable {

    Sprite sprite = new Sprite(Assets.hintImage);
    Timeline moveTimeline = Timeline.createSequence();

    public SwapHintTable(MatchLogic game) {
        super(game);
        startAnimation();
    }

    // Moves the hint sprite over the hinted cells in turn, then fades it out, repeating forever.
    private void startAnimation() {
        if (moveTimeline.isStarted()) {
            moveTimeline.kill();
            moveTimeline = Timeline.createSequence();
        }
        int[] data = getCellIndices();
        int index = 0;
        for (int d : data) {
            // Index d maps to column d % rows and row d / rows, so with 8 rows, index 10 lands at
            // column 2, row 1.
            final int col = d % game.board.rows;
            final int row = d / game.board.rows;
            final float x = StateGame.boardOrigin.x + (col + 0.05f) * 65.0f;
            final float y = StateGame.boardOrigin.y + (row + 0.20f) * 65.0f;
            if (index == 0) {
                sprite.setPosition(x, y);
                moveTimeline.push(Tween.to(sprite, 1, 0.3f).target(x, y));
            } else
                moveTimeline.push(Tween.to(sprite, 1, 1.0f).target(x, y));
            index++;
        }
        if (index > 0) {
            moveTimeline.push(Tween.to(sprite, 5, 0.3f).target(0.0f));
            moveTimeline.repeat(-1, 0.1f).start(game.getTweenManager());
        }
    }

    @Override
    protected final void drawCursor(SpriteBatch batch) {
        if (getCellIndices().length > 0) {
            sprite.draw(batch);
        }
    }

    @Override
    protected final boolean tapCell(Cell cell) {
        // Taps outside the hinted cells, or taps with no selection, are swallowed without
        // advancing the guide.
        if (containsCell(cell)) {
            if (hasSelection()) {
                game.onSquareDragged(cell);
                super.nextStep();
                if (!entryList.isDone()) {
                    startAnimation();
                }
            }
        }
        return true;
    }
}
