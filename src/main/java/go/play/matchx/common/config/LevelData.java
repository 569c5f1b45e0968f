package go.play.matchx.common.config;

import go.play.matchx.common.core.Piece;

import java.util.List;
import java.util.Map;

/**
 * One level as the level file gives it. Cell indices are 0-based: index = x + cols * y.
 */
public final class LevelData {
    // cells in a row (the board's first index) and in a column (its second index)
    public int cols;
    public int rows;
    // number of piece colours
    public int colors;
    // preset piece types, [x][y]; null when the level has none
    public byte[][] board;
    // 10 score, 11 silt, 12 collect with a move limit; 20, 21, 22 the same with a time limit
    public int goalType;
    // moves, or seconds
    public int goalValue;
    // score for one, two and three stars; the first is the score goal
    public int[] goalCounts;
    // down pieces to bring down, per kind
    public int[] pieceRanks;
    // silt squares
    public List<Integer> pieceSlots;
    // fixed pieces
    public Map<Integer, Piece.Type> pieceMap;
    /**
     * Package-private: code outside this package reads them through the methods below.
     */
    boolean boosts;
    boolean chain;

    // a swap of four or more leaves a boost
    public boolean boostsEnabled() {
        return boosts;
    }

    // every 7th cell of a path becomes a boost
    public boolean isChainMode() {
        return chain;
    }
}
