package go.play.matchx;

import java.util.HashSet;
import java.util.Set;

import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.Cell;
import go.play.matchx.common.core.Piece;

/**
 * Test helper: lays known pieces on a board.
 */
public final class Paint {
    private Paint() {
    }

    // four colours with no line of three anywhere, and no boosts
    public static void withoutLines(Board board) {
        // The colour is 1 + (x + 2y) mod 4. Along x it runs 1,2,3,4,1 and along y it runs 1,3,1,3,
        // so no three cells in a line match.
        for (int x = 0; x < board.rows; x++)
            for (int y = 0; y < board.cols; y++) {
                board.getPiece(x, y).setType(Piece.colorTypeOf(1 + (x + 2 * y) % 4));
                board.getPiece(x, y).setBoost(Piece.Boost.stNone);
            }
    }

    // four colours with no two neighbours alike, diagonals included, and no boosts
    public static void withoutGroups(Board board) {
        // The colour follows the parities of x and y. Any two touching cells, diagonals included,
        // differ in one parity and so in colour.
        for (int x = 0; x < board.rows; x++)
            for (int y = 0; y < board.cols; y++) {
                board.getPiece(x, y).setType(Piece.colorTypeOf(1 + x % 2 + 2 * (y % 2)));
                board.getPiece(x, y).setBoost(Piece.Boost.stNone);
            }
    }

    public static void cells(Board board, Piece.Type type, int... xy) {
        for (int i = 0; i < xy.length; i += 2) board.getPiece(xy[i], xy[i + 1]).setType(type);
    }

    public static Set<Cell> set(int... xy) {
        Set<Cell> cells = new HashSet<>();
        for (int i = 0; i < xy.length; i += 2) cells.add(new Cell(xy[i], xy[i + 1]));
        return cells;
    }
}
