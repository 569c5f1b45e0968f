/*
 * Finds lines of same-type colored pieces that touch orthogonally or diagonally, and picks one of
 * them to suggest. findAllMatches seeds a group at each cell not yet in a kept group. It grows the
 * group depth-first through extendLine over the shared pieces grid and keeps groups of three or
 * more. findSolutions then reorders or trims each group so that consecutive cells touch, and ranks
 * the groups through a chain of stages, moving to the next stage only while no group has been
 * chosen.
 */
package go.play.matchx.catalog.match3.core;

import go.play.matchx.common.config.CellChange;
import go.play.matchx.common.config.EntryList;
import go.play.matchx.common.config.LevelData;
import go.play.matchx.common.core.Cell;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * BoardLineConnect - a variation of Match3 that connects elements into lines
 */
public final class BoardLineConnect extends MatchBoardGenerator {
    /**
     * Line extension direction.
     */
    enum Direction {
        /**
         * Each constant names the step that led into a cell, and extendLine skips the check that
         * would lead straight back; Center, given to the seed, skips none.
         */
        Left, Right, Up, Down, Center, LeftUp, LeftDown, RightUp, RightDown
    }

    /**
     * {@link MatchBoardGenerator#MatchBoardGenerator(LevelData, EntryList)}
     */
    public BoardLineConnect(LevelData solution, EntryList entryList) {
        super(solution, entryList);
    }

    /**
     * Extend the line of same-type colored pieces (recursively), as one cell can be adjacent to several others
     */
    private void extendLine(Match match, int x, int y, Direction direction) {
        // The loop repeats only through the last branch, which steps to (x-1, y+1) by reassigning
        // x, y and direction; the other seven branches recurse. Every branch needs the current
        // piece to be colored and the neighbour to share its type, and adds the cell before
        // exploring it so that match.contains stops revisits.
        while (x >= 0 && y >= 0 && x <= rows - 1 && y <= cols - 1) {
            // Skipped after a step Right, because the cell at x-1 is the one just left; each other
            // branch pairs with its opposite direction the same way, e.g. arriving by LeftUp from
            // (x+1, y+1) skips the RightDown check back to that cell.
            if (Direction.Right != direction && x > 0 && pieces[x][y].hasSameType(pieces[x - 1][y]) && pieces[x][y].isColored()) {
                Cell nextCell = new Cell(x - 1, y);
                if (!match.contains(nextCell)) {
                    match.add(nextCell);
                    extendLine(match, nextCell.x, nextCell.y, Direction.Left);
                }
            }
            if (Direction.RightDown != direction && x > 0 && y > 0 && pieces[x][y].hasSameType(pieces[x - 1][y - 1]) && pieces[x][y].isColored()) {
                Cell nextCell = new Cell(x - 1, y - 1);
                if (!match.contains(nextCell)) {
                    match.add(nextCell);
                    extendLine(match, nextCell.x, nextCell.y, Direction.LeftUp);
                }
            }
            if (Direction.Down != direction && y > 0 && pieces[x][y].hasSameType(pieces[x][y - 1]) && pieces[x][y].isColored()) {
                Cell nextCell = new Cell(x, y - 1);
                if (!match.contains(nextCell)) {
                    match.add(nextCell);
                    extendLine(match, nextCell.x, nextCell.y, Direction.Up);
                }
            }
            if (Direction.LeftDown != direction && x < rows - 1 && y > 0 && pieces[x][y].hasSameType(pieces[x + 1][y - 1]) && pieces[x][y].isColored()) {
                Cell nextCell = new Cell(x + 1, y - 1);
                if (!match.contains(nextCell)) {
                    match.add(nextCell);
                    extendLine(match, nextCell.x, nextCell.y, Direction.RightUp);
                }
            }
            if (Direction.Left != direction && x < rows - 1 && pieces[x][y].hasSameType(pieces[x + 1][y]) && pieces[x][y].isColored()) {
                Cell nextCell = new Cell(x + 1, y);
                if (!match.contains(nextCell)) {
                    match.add(nextCell);
                    extendLine(match, nextCell.x, nextCell.y, Direction.Right);
                }
            }
            if (Direction.LeftUp != direction && x < rows - 1 && y < cols - 1 && pieces[x][y].hasSameType(pieces[x + 1][y + 1]) && pieces[x][y].isColored()) {
                Cell nextCell = new Cell(x + 1, y + 1);
                if (!match.contains(nextCell)) {
                    match.add(nextCell);
                    extendLine(match, nextCell.x, nextCell.y, Direction.RightDown);
                }
            }
            if (Direction.Up != direction && y < cols - 1 && pieces[x][y].hasSameType(pieces[x][y + 1]) && pieces[x][y].isColored()) {
                Cell nextCell = new Cell(x, y + 1);
                if (!match.contains(nextCell)) {
                    match.add(nextCell);
                    extendLine(match, nextCell.x, nextCell.y, Direction.Down);
                }
            }
            // When this neighbour is missing or already in the line, the loop ends, so this cell's
            // other seven directions are not checked again.
            if (Direction.RightUp != direction && x > 0 && y < cols - 1 && pieces[x][y].hasSameType(pieces[x - 1][y + 1]) && pieces[x][y].isColored()) {
                Cell nextCell = new Cell(x - 1, y + 1);
                if (!match.contains(nextCell)) {
                    match.add(nextCell);
                    x = nextCell.x;
                    y = nextCell.y;
                    direction = Direction.LeftDown;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Whether two cells are neighbours, orthogonally or diagonally
     */
    private static boolean isAdjacent(Cell cell1, Cell cell2) {
        // True for a Manhattan distance of one, or for absolute differences of one on both axes.
        // Example: (2,3) and (3,4) give 1 and 1, so adjacent; (2,3) and (2,5) differ by 2, so not;
        // a cell compared with itself gives 0 and is not adjacent.
        return Math.abs(cell1.x - cell2.x) + Math.abs(cell1.y - cell2.y) == 1 || Math.abs(cell1.x - cell2.x) == Math.abs(cell1.y - cell2.y) && Math.abs(cell1.x - cell2.x) == 1;
    }

    /**
     * Find the line suggestion
     */
    @Override
    public final Match findSolutions() {
        Match result = new Match();
        // Groups keep extendLine's depth-first visit order, so neighbours in the list may not
        // touch on the board; the pass below rebuilds such groups in place.
        MultipleMatch multipleMatch = findAllMatches();
        // remove cross-cells from line that not needed and that broke the line sequence
        for (Match match : multipleMatch) {
            restart:
            while (true) {
                // Scans from the end for the first consecutive pair that does not touch; only that
                // break is repaired in each round, then the rebuilt line is scanned again.
                for (int i = match.size() - 1; i > 0; --i) {
                    if (!isAdjacent(match.get(i), match.get(i - 1))) {
                        int j = -1;
                        // As k counts down and j is overwritten on each hit, j ends as the lowest
                        // index before i that touches cell i, or stays -1.
                        for (int k = i - 1; k >= 0; --k) {
                            j = isAdjacent(match.get(i), match.get(k)) ? k : j;
                        }
                        if (j != -1) {
                            Match matchNew = new Match();
                            // Cell 0 touches cell i, so reversing the prefix places cell 0 right
                            // before cell i and joins the runs. Example: a b c d e with a touching
                            // d becomes c b a d e.
                            if (j == 0) {
                                for (int k = i - 1; k >= 0; --k) {
                                    matchNew.add(match.get(k));
                                }
                                for (; i < match.size(); i++) {
                                    matchNew.add(match.get(i));
                                }
                            } else {
                                for (int k = 0; k <= j; ++k) {
                                    matchNew.add(match.get(k));
                                }
                                // When the tail from i is shorter than the middle run j+1..i-1,
                                // the middle is kept and the tail dropped; otherwise the middle is
                                // dropped except for up to two cells. Example: size 10, i 7, j 2
                                // compares 3 with 4 and keeps 0..6; with i 5 it compares 5 with 2
                                // and keeps 0..2 plus 5..9.
                                if (match.size() - i < i - (j + 1)) {
                                    for (int k = j + 1; k < i; ++k) {
                                        matchNew.add(match.get(k));
                                    }
                                } else {
                                    // When j+1 also touches cell i, it goes right after j and
                                    // bridges to the tail.
                                    if (isAdjacent(match.get(i), match.get(j + 1))) {
                                        matchNew.add(match.get(j + 1));
                                    } else if (isAdjacent(match.get(j), match.get(j + 1)) && isAdjacent(match.get(j - 1), match.get(j + 1))) {
                                        // Otherwise inserts j+1 before the last added cell, between
                                        // j-1 and j, when it touches both.
                                        matchNew.add(matchNew.size() - 1, match.get(j + 1));
                                        if (j + 2 < i) {
                                            // j+2 goes between j+1 and j when it touches j, else
                                            // between j-1 and j+1 when it touches j-1.
                                            if (isAdjacent(match.get(j + 1), match.get(j + 2)) && isAdjacent(match.get(j), match.get(j + 2))) {
                                                matchNew.add(matchNew.size() - 1, match.get(j + 2));
                                            } else if (isAdjacent(match.get(j + 1), match.get(j + 2)) && isAdjacent(match.get(j - 1), match.get(j + 2))) {
                                                matchNew.add(matchNew.size() - 2, match.get(j + 2));
                                            }
                                        }
                                    }
                                    for (; i < match.size(); i++) {
                                        matchNew.add(match.get(i));
                                    }
                                }
                            }
                            match.clear();
                            match.addAll(matchNew);
                            // rescan the rebuilt line from its end
                            continue restart;
                        }
                        // No earlier cell touches cell i, so this break stays and the group is not
                        // scanned further.
                        break;
                    }
                }
                break;
            }
        }
        // find most freeable solutions
        for (Match match : multipleMatch) {
            // The current result is kept unless this group scores strictly higher, so ties go to
            // the earlier group.
            if (countFixed3Neighbours(match) <= countFixed3Neighbours(result)) {
                match = result;
            }
            result = match;
        }
        // Each later stage runs only while nothing has been chosen, and each compares with the
        // current result using a strict greater-than.
        if (result.isEmpty()) {
            // find most neighbour solutions
            for (Match match : multipleMatch) {
                if (countMultiFixedNeighbours(match) > countMultiFixedNeighbours(result)) {
                    result = match;
                }
            }
            if (result.isEmpty()) {
                // find maximum neighbour obstacles
                for (Match match : multipleMatch) {
                    if (countObstacles(match) > countObstacles(result)) {
                        result = match;
                    }
                }
                if (result.isEmpty()) {
                    // find falling pieces
                    List<Cell> cellFalling = new ArrayList<>();
                    // Falling cells are collected once from the whole board and shared by every
                    // scoreMatch call below.
                    for (int i = 0; i < rows; ++i) {
                        for (int j = 0; j < cols; ++j) {
                            if (getPiece(i, j).isFalling()) {
                                cellFalling.add(new Cell(i, j));
                            }
                        }
                    }
                    for (Match match : multipleMatch) {
                        if (scoreMatch(match, cellFalling) > scoreMatch(result, cellFalling)) {
                            result = match;
                        }
                    }
                }
                // Reached only when the falling-piece stage chose nothing; going backwards with a
                // strict greater-than lets the highest-index group win ties.
                if (result.isEmpty()) {
                    // fall back to the best score
                    for (int i = multipleMatch.size() - 1; i >= 0; --i) {
                        result = evaluateScore(multipleMatch.get(i)) > evaluateScore(result) ? multipleMatch.get(i) : result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Set the given type on every cell listed in the change; a cell index encodes x = index % rows, y = index / rows
     {@link MatchBoardGenerator#applyChange(CellChange, Type)}
     */
    @Override
    protected final void applyChange(CellChange change, Type type) {
        if (change.positions != null) {
            for (int i = 0; i < change.positions.length; ++i) {
                int cell = change.positions[i];
                // Example: with 8 rows, index 19 gives x 3 and y 2. A null positions array leaves
                // the board unchanged.
                getPiece(cell % rows, cell / rows).setType(type);
            }
        }
    }

    /**
     * Return the suggested match
     {@link MatchBoardGenerator#listMatchable()}
     */
    @Override
    public final ArrayList listMatchable() {
        return findSolutions();
    }

    /**
     * Always false for this board type
     {@link MatchBoardGenerator#hasMatches()}
     */
    @Override
    protected final boolean hasMatches() {
        return false;
    }

    /**
     * Collect every connected line of at least three same-type pieces
     {@link MatchBoardGenerator#findAllMatches()}
     */
    @Override
    public final MultipleMatch findAllMatches() {
        MultipleMatch groups = new MultipleMatch();
        // Columns form the outer loop. A cell already in a kept group is never seeded again, but
        // groups under three cells are dropped without recording their cells, so those cells not
        // yet reached are seeded again.
        for (int j = 0; j < cols; ++j) {
            for (int i = 0; i < rows; ++i) {
                if (!groups.containsPosition(new Cell(i, j))) {
                    Match group = new Match();
                    group.add(new Cell(i, j));
                    // Center excludes no direction, so all eight neighbours of the seed are tried.
                    extendLine(group, i, j, Direction.Center);
                    if (group.size() >= 3) {
                        groups.add(group);
                    }
                }
            }
        }
        return groups;
    }
}
