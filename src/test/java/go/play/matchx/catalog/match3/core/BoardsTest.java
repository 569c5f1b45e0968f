/*
 * Exercises the shape-matching and line-connecting match-3 boards on shipped levels read through
 * Match3LevelParser. setUp points libGDX's static file access at the headless backend, gives the
 * game preferences in a per-test temporary folder, and seeds MathUtils.random with 7 so its draws
 * repeat between runs. Each test builds a board through a helper that parses a level and its guide
 * and then refills it. Many tests then rewrite chosen cells with Paint, so that matches, boosts,
 * falling and refilling can be checked against exact cell sets. Cells are (x, y) with x below rows
 * and y below cols, as the nested loops show.
 */
package go.play.matchx.catalog.match3.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.math.MathUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import go.play.matchx.LineConnectGame;
import go.play.matchx.Paint;
import go.play.matchx.catalog.match3.Match3LevelParser;
import go.play.matchx.common.core.Cell;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece;

public class BoardsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Rebuilt in every setUp, so each test parses levels against its own fresh preferences.
     */
    private Match3LevelParser levels;

    @Before
    public void setUp() {
        // Gdx.files is a static global, so it is set first, before the game and the parser below
        // are created.
        Gdx.files = new HeadlessFiles();
        LineConnectGame game = new LineConnectGame(null);
        // JUnit makes a new temporary folder for each test, so preferences written by one test are
        // never read by another.
        game.preferences = new HeadlessPreferences(new HeadlessFileHandle(new File(folder.getRoot(), "prefs"), FileType.Absolute));
        levels = new Match3LevelParser(game);
        // A fixed seed keeps any refill that draws from MathUtils.random repeatable, so a level
        // gives the same board in every run.
        MathUtils.random.setSeed(7);
    }

    /**
     * Both helpers call refill(true) before returning, so tests always start from a refilled
     * board, never a freshly constructed one.
     */
    private BoardShapeMatch shapeBoard(int level) {
        BoardShapeMatch board = new BoardShapeMatch(levels.parseLevel(level), levels.getGuide(level));
        board.refill(true);
        return board;
    }

    private BoardLineConnect lineBoard(int level) {
        BoardLineConnect board = new BoardLineConnect(levels.parseLevel(level), levels.getGuide(level));
        board.refill(true);
        return board;
    }

    /**
     * Uses Chebyshev distance of one, so diagonal neighbours count. For example (3,3) and (4,4)
     * give max(1, 1) = 1, while a cell and itself give 0 and cells two apart give 2, and neither
     * of those is adjacent.
     */
    private static boolean adjacent(Cell a, Cell b) {
        return Math.max(Math.abs(a.x - b.x), Math.abs(a.y - b.y)) == 1;
    }

    @Test
    public void generatedBoardsHaveNoReadyMatchAndAMove() {
        for (int level : new int[]{1, 2, 3, 4, 10}) {
            BoardShapeMatch shape = shapeBoard(level);
            assertTrue("level " + level, shape.findAllMatches().isEmpty());
            ArrayList<Cell> swap = shape.listMatchable();
            // On a shape board, listMatchable returns the two cells of a suggested swap, and
            // swapping them must create a match where none existed.
            assertEquals(2, swap.size());
            shape.swapPieces(swap.get(0).x, swap.get(0).y, swap.get(1).x, swap.get(1).y);
            assertFalse("level " + level, shape.findAllMatches().isEmpty());

            BoardLineConnect line = lineBoard(level);
            // On a line board, listMatchable returns a Match path instead. The path must hold at
            // least three cells of one type, each touching another path cell in one of eight
            // directions.
            Match path = (Match) line.listMatchable();
            assertTrue("level " + level, path.size() >= 3);
            for (Cell cell : path) {
                assertTrue(line.getPiece(cell.x, cell.y).hasSameType(line.getPiece(path.get(0).x, path.get(0).y)));
                assertTrue(path.stream().anyMatch(other -> adjacent(cell, other)));
            }
        }
        // Level 1 has a guide, and its first refill must already place one type at (0,0), (1,0)
        // and (2,1).
        BoardLineConnect guided = lineBoard(1);
        assertTrue(guided.getPiece(0, 0).hasSameType(guided.getPiece(1, 0)));
        assertTrue(guided.getPiece(0, 0).hasSameType(guided.getPiece(2, 1)));
    }

    @Test
    public void shapeMatchFindsStraightAndLShapedLines() {
        BoardShapeMatch board = shapeBoard(2);
        Paint.withoutLines(board);
        assertTrue(board.findAllMatches().isEmpty());
        // The expected line includes (0,0), which is not painted here, so the test relies on
        // Paint.withoutLines having left sqRed there.
        Paint.cells(board, Piece.Type.sqRed, 1, 0, 2, 0);
        // (4,3), (4,4) and (4,5) share one x, while (4,5), (5,5) and (6,5) share one y; joined at
        // (4,5), they form one L of five cells.
        Paint.cells(board, Piece.Type.sqGreen, 4, 3, 4, 4, 4, 5, 5, 5, 6, 5);

        MultipleMatch matches = board.findAllMatches();
        // There are two matches, not three, so the L is reported as one match rather than as two
        // crossing lines.
        assertEquals(2, matches.size());
        Set<Set<Cell>> found = new HashSet<>();
        for (Match match : matches) found.add(new HashSet<>(match));
        assertTrue(found.contains(Paint.set(0, 0, 1, 0, 2, 0)));
        assertTrue(found.contains(Paint.set(4, 3, 4, 4, 4, 5, 5, 5, 6, 5)));

        // the eighth colour makes lines; colourless bombs make none
        Paint.withoutLines(board);
        Paint.cells(board, Piece.Type.sqYellow, 0, 7, 1, 7, 2, 7);
        Paint.cells(board, Piece.Type.sqNA, 4, 7, 5, 7, 6, 7);
        matches = board.findAllMatches();
        assertEquals(1, matches.size());
        assertEquals(Paint.set(0, 7, 1, 7, 2, 7), new HashSet<>(matches.get(0)));
    }

    @Test
    public void lineConnectFindsEightWayConnectedLines() {
        BoardLineConnect board = lineBoard(2);
        Paint.withoutGroups(board);
        assertTrue(board.findAllMatches().isEmpty());
        // The first four cells each step one x and one y, a diagonal zigzag that only eight-way
        // connection joins. (0,7) and (1,7) are just two cells and make no group.
        Paint.cells(board, Piece.Type.sqGreen, 3, 3, 4, 4, 5, 3, 6, 4, 0, 7, 1, 7);

        MultipleMatch groups = board.findAllMatches();
        assertEquals(1, groups.size());
        assertEquals(Paint.set(3, 3, 4, 4, 5, 3, 6, 4), new HashSet<>(groups.get(0)));
        // The suggested path has as many cells as the one group on the board.
        assertEquals(groups.get(0).size(), ((Match) board.listMatchable()).size());

        // a group whose fill order breaks is suggested as one walk, each cell once
        Paint.withoutGroups(board);
        Paint.cells(board, Piece.Type.sqGreen, 1, 0, 3, 2, 2, 1, 0, 1, 1, 1, 2, 3, 0, 0);
        Match line = (Match) board.listMatchable();
        assertEquals(Paint.set(1, 0, 3, 2, 2, 1, 0, 1, 1, 1, 2, 3, 0, 0), new HashSet<>(line));
        // Every pair of neighbours in the list must touch. One such walk is (2,3), (3,2), (2,1),
        // (1,0), (0,0), (0,1), (1,1), whereas the paint order jumps from (1,0) to (3,2).
        assertEquals(7, line.size());
        for (int i = 1; i < line.size(); i++) assertTrue(adjacent(line.get(i - 1), line.get(i)));
    }

    @Test
    public void boostsClearARowAColumnABlockOrAColour() {
        BoardShapeMatch board = shapeBoard(2);
        Paint.withoutLines(board);

        // stBoost1 clears every cell with the boosted cell's x, one per column.
        board.getPiece(3, 3).setBoost(Piece.Boost.stBoost1);
        Match line = board.boostMatch(3, 3);
        assertEquals(board.cols, line.size());
        assertTrue(line.stream().allMatch(cell -> cell.x == 3));
        // boostMatch consumes the boost, which is why each case below sets a boost on its cell
        // again.
        assertEquals(Piece.Boost.stNone, board.getPiece(3, 3).getBoost());

        board.getPiece(3, 3).setBoost(Piece.Boost.stBoost11);
        // stBoost11 clears every cell with the boosted cell's y, one per row.
        Match column = board.boostMatch(3, 3);
        assertEquals(board.rows, column.size());
        assertTrue(column.stream().allMatch(cell -> cell.y == 3));

        board.getPiece(3, 3).setBoost(Piece.Boost.stBoost2);
        // stBoost2 clears the 3 by 3 block around the cell. That is nine cells in the interior,
        // but only four at the corner (0,0), where the block is cut at the board edge.
        assertEquals(9, board.boostMatch(3, 3).size());
        board.getPiece(0, 0).setBoost(Piece.Boost.stBoost2);
        assertEquals(Paint.set(0, 0, 1, 0, 0, 1, 1, 1), new HashSet<>(board.boostMatch(0, 0)));

        board.getPiece(3, 3).setBoost(Piece.Boost.stBoost3);
        // stBoost3 clears every piece of the boosted piece's type, counted over the whole board
        // below, including the boosted cell itself.
        Match colour = board.boostMatch(3, 3);
        int same = 0;
        for (int x = 0; x < board.rows; x++)
            for (int y = 0; y < board.cols; y++)
                if (board.getPiece(x, y).hasSameType(board.getPiece(3, 3))) same++;
        assertEquals(same, colour.size());
        assertTrue(colour.stream().allMatch(cell -> board.getPiece(cell.x, cell.y).hasSameType(board.getPiece(3, 3))));
    }

    @Test
    public void clearedCellsAreFilledFromAboveAndRefilled() {
        BoardShapeMatch board = shapeBoard(2);
        // After (2,4) is cleared, the piece from (2,3) must end in (2,4) as the same object. So
        // pieces fall toward higher y and are moved, not copied.
        Piece above = board.getPiece(2, 3);
        board.clearPiece(2, 4);
        board.clearPiece(5, 0);
        // step is called once and the loop then only polls isBusy, so the board must finish
        // falling and refilling without further calls from the test.
        board.step();
        while (board.isBusy()) {
        }
        assertSame(above, board.getPiece(2, 4));
        // (5,0) has no cell at a lower y to fall from, so it can only be full again because the
        // board refilled it.
        for (int x = 0; x < board.rows; x++)
            for (int y = 0; y < board.cols; y++)
                assertFalse(board.getPiece(x, y).isEmpty());
    }

    @Test
    public void downPiecesAppearWithinTheLevelsQuotas() {
        BoardLineConnect board = lineBoard(4);
        // Level 4 allows two, one and zero falling pieces of its three kinds.
        assertArrayEquals(new int[]{2, 1, 0}, levels.parseLevel(4).pieceRanks);
        int[] seen = new int[3];
        for (int round = 0; round < 6; round++) {
            List<Cell> downs = new ArrayList<>();
            for (int x = 0; x < board.rows; x++)
                for (int y = 0; y < board.cols; y++)
                    if (board.getPiece(x, y).isFalling()) {
                        // Indexing by ordinal minus sqDown1's ordinal assumes the three kinds
                        // follow one another in Piece.Type from sqDown1, giving indices 0, 1 and
                        // 2.
                        seen[board.getPiece(x, y).getType().ordinal() - Piece.Type.sqDown1.ordinal()]++;
                        downs.add(new Cell(x, y));
                    }
            // Falling pieces are cleared each round, so each is counted once and the board may
            // drop new ones. After six rounds the totals must equal the quotas exactly, so none
            // beyond them appears.
            for (Cell cell : downs) board.clearPiece(cell.x, cell.y);
            board.step();
            while (board.isBusy()) {
            }
        }
        assertArrayEquals(new int[]{2, 1, 0}, seen);
    }
}
