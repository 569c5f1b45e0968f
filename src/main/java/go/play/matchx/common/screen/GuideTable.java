package go.play.matchx.common.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import go.play.matchx.common.config.EntryList;
import go.play.matchx.common.core.Cell;
import go.play.matchx.helper.Assets;

/**
 * Overlay that shows a level's guide: highlighted cells and hint lines.
 */
public class GuideTable extends GameStateBase {
    /**
     * Guide of the current level.
     */
    protected EntryList entryList;

    /**
     * State.
     */
    /**
     * States of the guide table.
     */
    public enum State {
        RequestPlayerName, ShowScores,
    }

    private State state;

    // =========================================================================

    public GuideTable(StateGame game) {
        super(game, false);
        // Assumes the owning game is a LevelGame, otherwise the cast throws.
        entryList = this.game.game.levels.getGuide(((LevelGame) this.game).getLevel());
        // The guide is restarted every time the overlay is created.
        entryList.reset();
        state = State.RequestPlayerName;
        // The state ends up as ShowScores, which is the only state render draws in.
        state = State.ShowScores;
    }


    // -------------------------------------------------------------------------
    // For render
    // -------------------------------------------------------------------------

    protected void drawCursor(SpriteBatch batch) {
        // The cursor points at the step's first target, so an empty targets array throws here. The
        // cell index is row-major: index = row * rows + col.
        int col = entryList.getCurrentStep().target[0] % game.board.rows;
        int row = entryList.getCurrentStep().target[0] / game.board.rows;
        // Cells are 65 px apart, and the 0.4 offset moves the hint inside the cell.
        float x = StateGame.boardOrigin.x + 65 * (col + 0.4F);
        float y = StateGame.boardOrigin.y + 65 * (row + 0.4F);
		batch.draw(Assets.tapHint, x, y);

    }

    protected boolean tapCell(Cell square) {
        if (containsCell(square))
            game.onSquareDragged(square);
        return true;
    }

    protected int[] getCellIndices() {
        return (entryList.getCurrentStep()).target;
    }

    /**
     * Draws the guide's cells and hint lines, or only the lines when no cells are given.
     */
    @Override
    public final void render() {
        SpriteBatch batch = game.game.getBatch();
        if (state == State.ShowScores && entryList != null) {
            // A step with an empty board array shows only its text, through drawResult.
            if ((entryList.getCurrentStep()).positions.length > 0) {
                // Selection highlight
                if (game.state == StateGame.State.SelectedGem)
                    game.drawSelection(batch);

                // Draw the guide's cells
                int highestY = 0;
                // Only cells whose piece has a region are drawn, and only those move highestY.
                for (int boardindex : (entryList.getCurrentStep()).positions) {
                    int x = boardindex % game.board.rows;
                    int y = boardindex / game.board.rows;
                    TextureRegion region = StateGame.pieceRegion(game.board.getPiece(x, y));
                    if (region != null) {
                        batch.draw(region, StateGame.boardOrigin.x + (65 * x), StateGame.boardOrigin.y + (65 * y));
                        if (y > highestY) highestY = y;
                    }
                }

                // Text below the lowest drawn row
                float margin = StateGame.boardOrigin.y + (highestY + 2) * 65;
				batch.draw(Assets.guidePanel, 40F, margin);
                margin += 60;
                for (String line : (entryList.getCurrentStep()).tags) {
                    // Each line is drawn twice: a half-transparent black copy offset by 1-2 px as
                    // a shadow, then the white line on top.
                    Assets.textFont.setColor(0, 0, 0, .5F);
                    Assets.textFont.draw(batch, line, 71F, margin + 2);
                    Assets.textFont.setColor(Color.WHITE);
                    Assets.textFont.draw(batch, line, 70F, margin);
                    margin += 40;
                }

				// Cursor
				drawCursor(batch);
            } else {
                drawResult(batch);
            }
        }
    }

	/**
	 * Draws the hint lines on their own with a "Tap to continue" prompt.
	 */
	protected void drawResult(SpriteBatch batch) {
        batch.draw(Assets.guidePanel, 40F, 500F);
        float x = 80F;
        float y = 560F;
        for (String line : (entryList.getCurrentStep()).tags) {
            Assets.textFont.setColor(0, 0, 0, .5F);
            Assets.textFont.draw(batch, line, x + 1, y + 2);
            Assets.textFont.setColor(Color.WHITE);
            Assets.textFont.draw(batch, line, x, y);
            y += 40;
        }
        Assets.titleFont.draw(batch, "Tap to continue", 100, 200);
    }

    /**
     * Tile is touched.
     */
    protected boolean onCellTouch(Cell cell) {
        return true;
    }

    protected final boolean hasSelection() {
        return containsCell(game.selectedSquare);
    }

    // true when the cell is one of the guide's target cells
    protected final boolean containsCell(Cell action) {
        for (int index : getCellIndices()) {
            int cellx = index % game.board.rows;
            int celly = index / game.board.rows;
            if (action.x==cellx && action.y==celly)
                return true;
        }
        return false;
    }

    public final void nextStep() {
        // Moves the guide on by one step; once it is done, the popup is closed.
        entryList.tick(1L);
        if (entryList.isDone())
            game.popup = StateGame.StatePopup.None;
    }

    protected final boolean tapCellOrClear(Cell cell) {
		if (containsCell(cell))
			game.onSquareTapped(cell);
		else {
			// Tapping outside the targets clears the selection by setting it to -1, -1.
			game.selectedSquare.x = -1;
			game.selectedSquare.y = -1;
		}
		return true;
	}

    /**
     * Restarts the guide.
     */
    public final void restart() {
        entryList.reset();
    }

}
