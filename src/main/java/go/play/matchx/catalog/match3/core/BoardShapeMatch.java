/*
 * Suggests a swap of two neighbouring cells. findSolutions first lists candidate pairs: two
 * adjacent boosted pieces, an stBoost3 piece with a free neighbour, or a free neighbour whose
 * piece would complete a line of three at the cell. Line candidates are tested on a board made by
 * the copy constructor, and each trial swap is reversed at once. For each pair it then builds the
 * set of cells the move would clear, scores these sets through a chain of stages and returns the
 * pair whose set wins.
 */
package go.play.matchx.catalog.match3.core;

import go.play.matchx.common.config.EntryList;
import go.play.matchx.common.config.LevelData;
import go.play.matchx.common.core.Cell;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.Piece.Boost;

import java.util.ArrayList;

/**
 * BoardShapeMatch - match3 version where a piece is swapped with a neighbour to create a match
 */
public final class BoardShapeMatch extends MatchBoardGenerator {
    /**
     * Copy constructor.
     */
    private BoardShapeMatch(BoardShapeMatch o) {
        // Used by findSolutions to get the board on which trial swaps are made.
        super(o);
    }

    /**
     * {@link MatchBoardGenerator#MatchBoardGenerator(LevelData, EntryList)}
     */
    public BoardShapeMatch(LevelData ld, EntryList entryList) {
        super(ld, entryList);
    }

    /**
     * Whether the piece at the cell forms a line of three with its neighbours
     */
    private boolean formsLine(int i, int j) {
        // Tests the three windows of three along i that hold (i, j) at an end or in the middle,
        // then the same three along j. The two other cells must match the type at (i, j) and be
        // colored; the color of (i, j) itself is not tested. At i 0, both windows that reach i-1
        // fail their bounds test.
        return (i + 2 < rows && pieces[i][j].hasSameType(pieces[i + 1][j]) && pieces[i][j].hasSameType(pieces[i + 2][j]) && pieces[i + 1][j].isColored() && pieces[i + 2][j].isColored())
                || (i + 1 < rows && i - 1 >= 0 && pieces[i][j].hasSameType(pieces[i + 1][j]) && pieces[i][j].hasSameType(pieces[i - 1][j]) && pieces[i + 1][j].isColored() && pieces[i - 1][j].isColored())
                || (i - 2 >= 0 && pieces[i][j].hasSameType(pieces[i - 1][j]) && pieces[i][j].hasSameType(pieces[i - 2][j]) && pieces[i - 1][j].isColored() && pieces[i - 2][j].isColored())

                || (j + 2 < cols && pieces[i][j].hasSameType(pieces[i][j + 1]) && pieces[i][j].hasSameType(pieces[i][j + 2]) && pieces[i][j + 1].isColored() && pieces[i][j + 2].isColored())
                || (j + 1 < cols && j - 1 >= 0 && pieces[i][j].hasSameType(pieces[i][j + 1]) && pieces[i][j].hasSameType(pieces[i][j - 1]) && pieces[i][j + 1].isColored() && pieces[i][j - 1].isColored())
                || (j - 2 >= 0 && pieces[i][j].hasSameType(pieces[i][j - 1]) && pieces[i][j].hasSameType(pieces[i][j - 2]) && pieces[i][j - 1].isColored() && pieces[i][j - 2].isColored());
    }


    /**
     * Find a suggestion that can lead to a match when swapped with an available neighbour piece
     */
    @Override
    public final Match findSolutions() {
        // Threshold shared by all four ranking stages. A stage picks only a set scoring above it,
        // and v rises only when a pair is picked, so it is still zero whenever a later stage runs.
        int v = 0;
        MultipleMatch result1 = new MultipleMatch();
        // Each trial swap on this board is undone at once by repeating it, so every test starts
        // from the same arrangement.
        BoardShapeMatch shapeMatch = new BoardShapeMatch(this);
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < cols; ++j) {
                // Obstacles and empty cells never start a pair; as the second cell, the checks
                // below ask only for a boost or isFree.
                if (!getPiece(i, j).isObstacle() && !getPiece(i, j).isEmpty()) {
                    if (getPiece(i, j).hasBoost()) {
                        Match toMatch = new Match();
                        // Neighbours are tried up, left, down, right, and the first boosted one
                        // forms the pair; continue then skips the later tests, while a boosted
                        // piece with no boosted neighbour falls through to them.
                        if (i > 0 && getPiece(i - 1, j).hasBoost()) {
                            toMatch.add(new Cell(i, j));
                            toMatch.add(new Cell(i - 1, j));
                            result1.add(toMatch);
                            continue;
                        } else if (j > 0 && getPiece(i, j - 1).hasBoost()) {
                            toMatch.add(new Cell(i, j));
                            toMatch.add(new Cell(i, j - 1));
                            result1.add(toMatch);
                            continue;
                        } else if (i < rows - 1 && getPiece(i + 1, j).hasBoost()) {
                            toMatch.add(new Cell(i, j));
                            toMatch.add(new Cell(i + 1, j));
                            result1.add(toMatch);
                            continue;
                        } else if (j < cols - 1 && getPiece(i, j + 1).hasBoost()) {
                            toMatch.add(new Cell(i, j));
                            toMatch.add(new Cell(i, j + 1));
                            result1.add(toMatch);
                            continue;
                        }
                    }
                    // An stBoost3 piece pairs with its first free neighbour in the same order,
                    // with no line test; with no free neighbour nothing is added.
                    if (Boost.stBoost3.equals(getPiece(i, j).getBoost())) {
                        Match toMatch = new Match();
                        if (i > 0 && getPiece(i - 1, j).isFree()) {
                            toMatch.add(new Cell(i, j));
                            toMatch.add(new Cell(i - 1, j));
                        } else if (j > 0 && getPiece(i, j - 1).isFree()) {
                            toMatch.add(new Cell(i, j));
                            toMatch.add(new Cell(i, j - 1));
                        } else if (i < rows - 1 && getPiece(i + 1, j).isFree()) {
                            toMatch.add(new Cell(i, j));
                            toMatch.add(new Cell(i + 1, j));
                        } else if (j < cols - 1 && getPiece(i, j + 1).isFree()) {
                            toMatch.add(new Cell(i, j));
                            toMatch.add(new Cell(i, j + 1));
                        }
                        if (toMatch.size() > 0) {
                            result1.add(toMatch);
                        }
                    } else {
                        // Each free neighbour, tried left, right, up, down, is swapped into (i, j)
                        // and kept when the piece it brings forms a line there, so one cell can
                        // yield several pairs.
                        if (j > 0 && getPiece(i, j - 1).isFree()) {
                            shapeMatch.swapPieces(i, j, i, j - 1);
                            if (shapeMatch.formsLine(i, j)) {
                                Match toMatch = new Match();
                                toMatch.add(new Cell(i, j));
                                toMatch.add(new Cell(i, j - 1));
                                result1.add(toMatch);
                            }
                            shapeMatch.swapPieces(i, j, i, j - 1);
                        }
                        if (j < cols - 1 && getPiece(i, j + 1).isFree()) {
                            shapeMatch.swapPieces(i, j, i, j + 1);
                            if (shapeMatch.formsLine(i, j)) {
                                Match toMatch = new Match();
                                toMatch.add(new Cell(i, j));
                                toMatch.add(new Cell(i, j + 1));
                                result1.add(toMatch);
                            }
                            shapeMatch.swapPieces(i, j, i, j + 1);
                        }
                        if (i > 0 && getPiece(i - 1, j).isFree()) {
                            shapeMatch.swapPieces(i, j, i - 1, j);
                            if (shapeMatch.formsLine(i, j)) {
                                Match toMatch = new Match();
                                toMatch.add(new Cell(i, j));
                                toMatch.add(new Cell(i - 1, j));
                                result1.add(toMatch);
                            }
                            shapeMatch.swapPieces(i, j, i - 1, j);
                        }
                        if (i < rows - 1 && getPiece(i + 1, j).isFree()) {
                            shapeMatch.swapPieces(i, j, i + 1, j);
                            if (shapeMatch.formsLine(i, j)) {
                                Match toMatch = new Match();
                                toMatch.add(new Cell(i, j));
                                toMatch.add(new Cell(i + 1, j));
                                result1.add(toMatch);
                            }
                            shapeMatch.swapPieces(i, j, i + 1, j);
                        }
                    }
                }
            }
        }
        // result2 gets exactly one set per result1 pair, in the same order, so a position in
        // result2 also selects the swap pair.
        MultipleMatch result2 = new MultipleMatch();
        for (Match match : result1) {
            Match match1 = new Match();
            // cell1 is the cell tested above and cell2 its neighbour; p is the piece the swap
            // moves into cell1, and each set starts with cell2.
            Cell cell2 = match.get(1);
            Piece p = getPiece(cell2.x, cell2.y);
            Cell cell1 = match.get(0);
            match1.add(cell2);
            // For two boosted pieces or an stBoost3 piece, the set is just the two swapped cells.
            if (getPiece(cell1.x, cell1.y).hasBoost() && getPiece(cell2.x, cell2.y).hasBoost()) {
                match1.add(cell1);
                result2.add(match1);
                continue;
            } else if (Boost.stBoost3.equals(getPiece(cell1.x, cell1.y).getBoost())) {
                match1.add(cell1);
                result2.add(match1);
                continue;
            } else if (cell2.x == cell1.x) {
                Match testMatch = new Match();
                // Walks outward and stops at the first cell of another type or the edge.
                for (int i = cell2.x - 1; i >= 0; i -= 1) {
                    Cell cell = new Cell(i, cell1.y);
                    if (p.hasSameType(getPiece(cell.x, cell.y))) {
                        if (!testMatch.contains(cell)) {
                            testMatch.add(cell);
                        }
                    } else {
                        break;
                    }
                }
                for (int i = cell2.x + 1; i < rows; i++) {
                    Cell cell = new Cell(i, cell1.y);
                    if (p.hasSameType(getPiece(cell.x, cell.y))) {
                        if (!testMatch.contains(cell)) {
                            testMatch.add(cell);
                        }
                    } else {
                        break;
                    }

                }
                // Two matching cells plus p make three. Example: with cell1 (3, 4), cell2 (3, 5)
                // and matches at (2, 4) and (4, 4), both join the set; a lone match at (2, 4)
                // would not.
                if (testMatch.size() >= 2) {
                    match1.addAll(testMatch);
                }
                testMatch = new Match();
                if (cell2.y > cell1.y) {
                    for (int i = cell1.y - 1; i >= 0; i -= 1) {
                        Cell cell = new Cell(cell1.x, i);
                        if (p.hasSameType(getPiece(cell.x, cell.y))) {
                            if (!testMatch.contains(cell)) {
                                testMatch.add(cell);
                            }
                        } else {
                            break;
                        }
                    }

                } else {
                    for (int i = cell1.y + 1; i < cols; i++) {
                        Cell cell = new Cell(cell1.x, i);
                        if (p.hasSameType(getPiece(cell.x, cell.y))) {
                            if (!testMatch.contains(cell)) {
                                testMatch.add(cell);
                            }
                        } else {
                            break;
                        }

                    }
                }
                if (testMatch.size() >= 2) {
                    match1.addAll(testMatch);
                }
            } else {
                // Equal y: the two axes swap roles, with the full run along y through cell1 and
                // only the side of x away from cell2.
                Match testMatch = new Match();
                for (int i = cell1.y - 1; i >= 0; i -= 1) {
                    Cell cell = new Cell(cell1.x, i);
                    if (p.hasSameType(getPiece(cell.x, cell.y))) {
                        if (!testMatch.contains(cell)) {
                            testMatch.add(cell);
                        }
                    } else {
                        break;
                    }
                }
                for (int i = cell1.y + 1; i < cols; i++) {
                    Cell cell = new Cell(cell1.x, i);
                    if (p.hasSameType(getPiece(cell.x, cell.y))) {
                        if (!testMatch.contains(cell)) {
                            testMatch.add(cell);
                        }
                    } else {
                        break;
                    }
                }
                if (testMatch.size() >= 2) {
                    match1.addAll(testMatch);
                }
                testMatch = new Match();
                if (cell2.x > cell1.x) {
                    for (int i = cell1.x - 1; i >= 0; i -= 1) {
                        Cell cell = new Cell(i, cell1.y);
                        if (p.hasSameType(getPiece(cell.x, cell.y))) {
                            if (!testMatch.contains(cell)) {
                                testMatch.add(cell);
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    for (int i = cell1.x + 1; i < rows; i++) {
                        Cell cell = new Cell(i, cell1.y);
                        if (p.hasSameType(getPiece(cell.x, cell.y))) {
                            if (!testMatch.contains(cell)) {
                                testMatch.add(cell);
                            }
                        } else {
                            break;
                        }

                    }
                }
                if (testMatch.size() >= 2) {
                    match1.addAll(testMatch);
                }
            }
            // For a plain swap the set holds cell2 and any runs of two or more, but not cell1.
            result2.add(match1);
        }
        Match result = new Match();

        // Each stage scores the cell sets but returns the two-cell pair from result1 at the same
        // position; a strict greater-than keeps the first of equal scores.
        for (Match match : result2) {
            if (countFixed3Neighbours(match) > v) {
                v = countFixed3Neighbours(match);
                result = result1.get(result2.indexOf(match));
            }
        }
        if (result.isEmpty()) {
            for (Match match : result2) {
                if (countMultiFixedNeighbours(match) > v) {
                    v = countMultiFixedNeighbours(match);
                    result = result1.get(result2.indexOf(match));
                }
            }
            if (result.isEmpty()) {
                for (Match match : result2) {
                    if (countObstacles(match) > v) {
                        v = countObstacles(match);
                        result = result1.get(result2.indexOf(match));
                    }
                }
                if (result.isEmpty()) {
                    // Runs backwards, so among equal top scores the highest index wins.
                    for (int i = result2.size() - 1; i >= 0; --i) {
                        if (evaluateScore(result2.get(i)) > v) {
                            v = evaluateScore(result2.get(i));
                            result = result1.get(i);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the chosen pair of two cells, or an empty match when no stage raises v above zero.
     */
    @Override
    public final ArrayList listMatchable() {
        return findSolutions();
    }
}
