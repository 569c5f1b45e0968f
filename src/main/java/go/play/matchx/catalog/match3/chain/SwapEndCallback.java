/*
 * Ends the hint tween started by Match3Screen.showHint. It turns the target neighbour into a
 * fixed3 piece and drops the hint sprite, then sets the screen to Wait if any move is still
 * matchable, or scatters the board otherwise.
 */
package go.play.matchx.catalog.match3.chain;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import go.play.matchx.common.core.Cell;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.screen.StateGame.State;

final class SwapEndCallback implements TweenCallback {

    final Match3Screen screen;

    /**
     * Board cell the hint moved to; x is the row and y the column.
     */
    final Cell cell;

    SwapEndCallback(Match3Screen screen, Cell cell) {
        this.screen = screen;
        this.cell = cell;
    }

    @Override
    public final void onEvent(int type, BaseTween source) {
        this.screen.board.getPiece(this.cell.x, this.cell.y).setType(Piece.Type.sqFixed3);
        this.screen.hintMoveSprites.clear();
        this.screen.matchedSquares = this.screen.board.listMatchable();
        if (this.screen.matchedSquares.isEmpty()) {
            this.screen.state = State.DisappearingBoard;
            this.screen.scatterSquares();
        } else {
            this.screen.state = State.Wait;
        }
    }
}
