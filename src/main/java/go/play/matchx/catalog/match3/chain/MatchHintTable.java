/*
 * Guide overlay for the chain screen that animates a hint sprite across the current step's cells
 * and advances the guide when the player completes the hinted path. The constructor starts the
 * first animation. onCellTouch compares the step's remaining count with the screen's selected
 * path; on a match it releases the cell, moves to the next step and rebuilds the animation for it.
 * The casts assume the owning screen is a BoostChainScreen.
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

public final class MatchHintTable
    extends GuideTable {

    Sprite sprite = new Sprite(Assets.hintImage);
    Timeline moveTimeline = Timeline.createSequence();

    public MatchHintTable(BoostChainScreen game) {
        super(game);
        startAnimation();
    }

    // Moves the hint sprite over the hinted cells in turn, then fades it out, repeating forever.
    private void startAnimation() {
        // Killing and replacing a running timeline keeps the old sequence from driving the same
        // sprite alongside the new one.
        if (moveTimeline.isStarted()) {
            moveTimeline.kill();
            moveTimeline = Timeline.createSequence();
        }
        int[] data = entryList.getCurrentStep().positions;
        int index = 0;
        for (int d : data) {
            // Cell indices are decoded with game.board.rows as the divisor: with 8 rows, index 19
            // gives col 3 and row 2, so x = boardOrigin.x + 3.05 * 65 = boardOrigin.x + 198.25.
            final int col = d % game.board.rows;
            final int row = d / game.board.rows;
            final float x = StateGame.boardOrigin.x + (col + 0.05f) * 65.0f;
            final float y = StateGame.boardOrigin.y + (row + 0.20f) * 65.0f;
            // The sprite is placed on the first cell, so the opening short tween starts where the
            // sprite already is.
            if (index == 0) {
                sprite.setPosition(x, y);
                moveTimeline.push(Tween.to(sprite, 1, 0.3f).target(x, y));
            } else
                moveTimeline.push(Tween.to(sprite, 1, 1.0f).target(x, y));
            index++;
        }
        // A step with no cells starts no timeline, and drawCursor then draws nothing.
        if (index > 0) {
            moveTimeline.push(Tween.to(sprite, 5, 0.3f).target(0.0f));
            moveTimeline.repeat(-1, 0.1f).start(game.getTweenManager());
        }
    }

    @Override
    protected final void drawCursor(SpriteBatch batch) {
        if (entryList.getCurrentStep().positions.length > 0) {
            sprite.draw(batch);
        }
    }

    @Override
    protected final int[] getCellIndices() {
        return entryList.getCurrentStep().positions;
    }

    @Override
    protected final void drawResult(SpriteBatch batch) {
        super.drawResult(batch);
        if (game instanceof BoostChainScreen) {
            ((BoostChainScreen) game).drawMoveCounter(batch);
        }
    }

    @Override
    protected final boolean onCellTouch(Cell cell) {
        if (entryList.getCurrentStep().positions.length > 0) {
            // The touch is accepted only when the selected path has exactly as many cells as the
            // step's remaining array; otherwise the path is discarded and the screen returns to
            // Wait.
            if (entryList.getCurrentStep().remaining.length == ((BoostChainScreen) game).selectedPath.size()) {
                game.onSquareReleased(cell);
                super.nextStep();
                if (!entryList.isDone()) {
                    startAnimation();
                }
            } else {
                ((BoostChainScreen) game).selectedPath.clear();
                ((BoostChainScreen) game).state = StateGame.State.Wait;
            }
        } else {
            // A step without positions acts as a message step, and any tap closes the popup.
            game.popup = StateGame.StatePopup.None;
            ((BoostChainScreen) game).state = StateGame.State.Wait;
        }
        return true;
    }
}
