/*
 * Plays levels of the line-connect and swap game types on a HeadlessDevice. The tests check board
 * contents, moves left, score, goals, popups, stored progress and GameServices calls. open()
 * starts a fresh game of the chosen type, switches it to StateGame at a level and renders until
 * the Match3Screen waits for input. Moves are given as board cells turned into screen points.
 * Paint lays known colours and boosts first, so each test controls what its move clears. settle()
 * renders until the board is back in Wait.
 */
package go.play.matchx.catalog.match3.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.List;
import java.util.function.BooleanSupplier;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.HeadlessDevice;
import go.play.matchx.LineConnectGame;
import go.play.matchx.Paint;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.Cell;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.Square;
import go.play.matchx.common.core.goals.counters.SlotCounter;
import go.play.matchx.common.screen.StateGame;
import go.play.matchx.common.screen.StateGame.State;
import go.play.matchx.common.screen.StateGame.StatePopup;
import go.play.matchx.common.screen.StateLevels;
import go.play.matchx.common.screen.newui.GameUi;
import go.play.matchx.helper.Assets;

public class PlayTest {
    private static final AbstractMainGame.Type LINES = AbstractMainGame.Type.gmMatch3LineConnect;
    private static final AbstractMainGame.Type SWAP = AbstractMainGame.Type.gmMatch3;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HeadlessDevice device;
    private Match3Screen screen;

    @Before
    public void setUp() {
        device = new HeadlessDevice(folder.getRoot());
        // The seed fixes the random board fill, which keeps the move, score and stars counts below
        // repeatable.
        MathUtils.random.setSeed(11);
    }

    private Match3Screen open(AbstractMainGame.Type type, int level) {
        LineConnectGame game = new LineConnectGame(device.services);
        game.gameType = type;
        device.start(game);
        // The level screen is switched to by name, after the game is created.
        game.setScreen("StateGame", level);
        screen = (Match3Screen) device.screen();
        // Boards animate in at first, so input is only accepted once the state reaches Wait.
        runUntil(() -> screen.state == State.Wait);
        return screen;
    }

    private void runUntil(BooleanSupplier done) {
        // At most 3600 frames, one minute of game time, are rendered before the check gives up.
        for (int frame = 0; frame < 60 * 60 && !done.getAsBoolean(); frame++) device.frames(1);
        // The condition is checked once more after the loop, so a condition met on the last frame
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    private void settle() {
        // Two frames first let the state leave Wait. Without them, a call straight after a move
        // could return before the move has run.
        device.frames(2);
        runUntil(() -> screen.state == State.Wait);
    }

    private static int screenX(Cell cell) {
        // A cell's screen point is its centre: board origin, plus 65 per cell, plus 32. For cell
        // (2, 3) that is origin x + 162 and origin y + 227.
        return (int) StateGame.boardOrigin.x + cell.x * 65 + 32;
    }

    private static int screenY(Cell cell) {
        return (int) StateGame.boardOrigin.y + cell.y * 65 + 32;
    }

    private void drag(Cell... path) {
        // The finger goes down on the first cell, passes each later cell and lifts on the last,
        // all within one frame.
        device.touchDown(screenX(path[0]), screenY(path[0]));
        for (int i = 1; i < path.length; i++) device.touchDragged(screenX(path[i]), screenY(path[i]));
        device.touchUp(screenX(path[path.length - 1]), screenY(path[path.length - 1]));
    }

    private static Cell cell(int x, int y) {
        return new Cell(x, y);
    }

    private static boolean adjacent(Cell a, Cell b) {
        // Chebyshev distance 1, so diagonal neighbours count as adjacent.
        return Math.max(Math.abs(a.x - b.x), Math.abs(a.y - b.y)) == 1;
    }

    // three cells in a row of the line the board itself suggests
    private Cell[] suggestedPath() {
        // The board's own matchable line gives a path the game accepts. A cell with two neighbours
        // in the line becomes the middle of a three-cell path, and both ends touch it.
        Match line = (Match) screen.board.listMatchable();
        for (Cell middle : line) {
            List<Cell> next = line.stream().filter(cell -> adjacent(middle, cell)).toList();
            if (next.size() >= 2) return new Cell[]{next.get(0), middle, next.get(1)};
        }
        throw new AssertionError("no path in " + line);
    }

    private long moves() {
        return screen.rules.getLimit().getCurrent();
    }

    private boolean anyBoost(Board board) {
        for (int x = 0; x < board.rows; x++)
            for (int y = 0; y < board.cols; y++)
                if (board.getPiece(x, y).hasBoost()) return true;
        return false;
    }

    // the level's goal is reached by the path played
    private void playTheWinningPath(int level) {
        open(LINES, level);
        // The rules are advanced by the first goal's count less 10, so the cells cleared by the
        // one path that follows bring the goal home.
        screen.rules.tick((int) device.game.levels.parseLevel(screen.getLevel()).goalCounts[0] - 10);
        drag(suggestedPath());
    }

    private void win(int level) {
        playTheWinningPath(level);
        runUntil(() -> screen.popup == StatePopup.ShowingScoreTable);
    }

    @Test
    public void aPathOfThreeClearsCountsAMoveAndIsRefilled() {
        open(LINES, 2);
        drag(suggestedPath());
        assertEquals(State.SwappingGems, screen.state);
        settle();
        // One path spends one of the 20 moves. Its three pieces score 30 each, which makes 90.
        assertEquals(19, moves());
        // Every cell has been refilled once the board is back in Wait.
        assertEquals(90, screen.rules.getScore());
        for (int x = 0; x < screen.board.rows; x++)
            for (int y = 0; y < screen.board.cols; y++)
                assertFalse(screen.board.getPiece(x, y).isEmpty());
    }

    @Test
    public void pathTakesOnlyItsColourGoesBackAndIsDroppedWhenShort() {
        open(LINES, 2);
        // withoutGroups leaves no two neighbours alike, so the three painted greens are the only
        // cells a path can join.
        Paint.withoutGroups(screen.board);
        Paint.cells(screen.board, Piece.Type.sqGreen, 0, 0, 1, 0, 2, 0);
        BoostChainScreen lines = (BoostChainScreen) screen;
        device.touchDown(screenX(cell(0, 0)), screenY(cell(0, 0)));
        device.touchDragged(screenX(cell(1, 0)), screenY(cell(1, 0)));
        device.touchDragged(screenX(cell(2, 0)), screenY(cell(2, 0)));
        device.touchDragged(screenX(cell(3, 1)), screenY(cell(3, 1)));
        assertEquals(List.of(cell(0, 0), cell(1, 0), cell(2, 0)), lines.selectedPath);
        // Dragging back onto the previous cell drops the last cell of the path.
        device.touchDragged(screenX(cell(1, 0)), screenY(cell(1, 0)));
        assertEquals(List.of(cell(0, 0), cell(1, 0)), lines.selectedPath);
        // Releasing a path of two clears the selection, spends no move and scores nothing.
        device.touchUp(screenX(cell(1, 0)), screenY(cell(1, 0)));
        assertTrue(lines.selectedPath.isEmpty());
        assertEquals(State.Wait, screen.state);
        device.frames(30);
        assertEquals(20, moves());
        assertEquals(0, screen.rules.getScore());
    }

    @Test
    public void everySeventhCellOfAChainPathBecomesABoost() {
        open(LINES, 8);
        Paint.withoutGroups(screen.board);
        // Seven greens in a row. The seventh cell, (6, 0), must keep a boost and trigger the
        // star-boost achievement.
        Paint.cells(screen.board, Piece.Type.sqGreen, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0);
        drag(cell(0, 0), cell(1, 0), cell(2, 0), cell(3, 0), cell(4, 0), cell(5, 0), cell(6, 0));
        settle();
        assertTrue(screen.board.getPiece(6, 0).hasBoost());
        assertTrue(device.serviceCalls.contains("incrementAchievement[achievement_star_boost, 1]"));
    }

    @Test
    public void boostsOnAPathFireAndSetOtherBoostsOff() {
        open(LINES, 2);
        Paint.withoutGroups(screen.board);
        Paint.cells(screen.board, Piece.Type.sqGreen, 0, 0, 1, 0, 2, 0);
        // The stBoost11 lies on the path, and the stBoost1 at (5, 0) lies off it and is only set
        // off by the first.
        screen.board.getPiece(1, 0).setBoost(Piece.Boost.stBoost11);
        screen.board.getPiece(5, 0).setBoost(Piece.Boost.stBoost1);
        drag(cell(0, 0), cell(1, 0), cell(2, 0));
        settle();
        // the path 30 + 30 + (30 + 70), the rest of row 0 and column 5, (5, 0) hit by a boost
        assertEquals(160 + 3 * 10 + 80 + 7 * 10, screen.rules.getScore());
        assertFalse(anyBoost(screen.board));

        // the second column boost of a path clears the lines beside its own, the last one too
        Paint.withoutGroups(screen.board);
        Paint.cells(screen.board, Piece.Type.sqGreen, 0, 6, 1, 6, 2, 6);
        screen.board.getPiece(0, 6).setBoost(Piece.Boost.stBoost11);
        screen.board.getPiece(1, 6).setBoost(Piece.Boost.stBoost1);
        screen.board.getPiece(2, 6).setBoost(Piece.Boost.stBoost1);
        device.touchDown(screenX(cell(0, 6)), screenY(cell(0, 6)));
        device.touchDragged(screenX(cell(1, 6)), screenY(cell(1, 6)));
        device.touchDragged(screenX(cell(2, 6)), screenY(cell(2, 6)));
        List<?> hint = (List<?>) HeadlessDevice.field(screen, "hintCells");
        assertTrue(hint.contains(cell(0, 5)) && hint.contains(cell(0, 7)));
    }

    @Test
    public void downPiecesAtTheBottomFlyToTheirCounter() {
        open(LINES, 4);
        // A down piece in the bottom row, index cols - 1, must count toward the first goal and not
        // be left falling.
        screen.board.getPiece(0, screen.board.cols - 1).setType(Piece.Type.sqDown1);
        drag(suggestedPath());
        settle();
        assertEquals(1, screen.rules.getGoals().get(0).getCurrent());
        assertFalse(screen.board.getPiece(0, screen.board.cols - 1).isFalling());
    }

    @Test
    public void siltUnderClearedPiecesGoesAndCounts() {
        open(LINES, 3);
        // Level 3 has a slot-counter goal. Clearing three cells of row 3 counts three and lifts
        // their bars, while (4, 3), outside the path, keeps its obstacle.
        assertTrue(screen.rules.getGoal() instanceof SlotCounter);
        Paint.withoutGroups(screen.board);
        Paint.cells(screen.board, Piece.Type.sqGreen, 1, 3, 2, 3, 3, 3);
        drag(cell(1, 3), cell(2, 3), cell(3, 3));
        settle();
        assertEquals(3, screen.rules.getGoal().getCurrent());
        assertEquals(Square.Bar.stNone, screen.board.getSquare(2, 3).getBar());
        assertEquals(Square.Bar.stObstacle1, screen.board.getSquare(4, 3).getBar());
    }

    @Test
    public void aBoardWithNoMoveLeftIsMadeAnew() {
        open(LINES, 2);
        drag(suggestedPath());
        // The wait ends while the refill is falling and the board is already full.
        runUntil(() -> screen.state == State.FallingGems && !anyEmpty(screen.board));
        // The repaint leaves no group at all, so the game must clear the board and deal one that
        // has a matchable line.
        Paint.withoutGroups(screen.board);
        runUntil(() -> screen.state == State.DisappearingBoard);
        settle();
        assertFalse(((Match) screen.board.listMatchable()).isEmpty());
    }

    private static boolean anyEmpty(Board board) {
        for (int x = 0; x < board.rows; x++)
            for (int y = 0; y < board.cols; y++)
                if (board.getPiece(x, y).isEmpty()) return true;
        return false;
    }

    @Test
    public void aSwapThatMakesALineClearsItAndOneThatDoesNotGoesBack() {
        open(SWAP, 2);
        Board board = screen.board;
        Paint.withoutLines(board);
        // The red at (1, 0) is the only change to the line-free pattern, and the check below
        // confirms the layout starts without lines.
        Paint.cells(board, Piece.Type.sqRed, 1, 0);
        assertTrue(board.findAllMatches().isEmpty());
        Piece left = board.getPiece(3, 3);
        Piece right = board.getPiece(4, 3);
        // Two taps select neighbouring cells and swap them. A swap that makes no line is undone,
        // so the same pieces come back and no move is spent.
        device.tap(screenX(cell(3, 3)), screenY(cell(3, 3)));
        device.tap(screenX(cell(4, 3)), screenY(cell(4, 3)));
        assertEquals(State.SwappingGems, screen.state);
        settle();
        assertSame(left, board.getPiece(3, 3));
        assertSame(right, board.getPiece(4, 3));
        assertEquals(20, moves());

        // A drag between neighbours swaps too. This swap makes a line, so one move is spent and at
        // least 30 is scored.
        drag(cell(2, 1), cell(2, 0));
        settle();
        assertEquals(19, moves());
        assertTrue(screen.rules.getScore() >= 30);
    }

    @Test
    public void linesOfFourAndFiveLeaveTheirBoosts() {
        open(SWAP, 2);
        Board board = screen.board;
        Paint.withoutLines(board);
        // The first layout must leave stBoost1 on the swapped-in cell (2, 0).
        Paint.cells(board, Piece.Type.sqRed, 1, 0, 3, 0);
        Paint.cells(board, Piece.Type.sqGreen, 4, 0);
        assertTrue(board.findAllMatches().isEmpty());
        drag(cell(2, 1), cell(2, 0));
        settle();
        assertEquals(Piece.Boost.stBoost1, board.getPiece(2, 0).getBoost());

        // Without the green at (4, 0), the same swap must leave an stBoost3 of type sqNA and
        // trigger the magic-boost achievement.
        Paint.withoutLines(board);
        Paint.cells(board, Piece.Type.sqRed, 1, 0, 3, 0);
        assertTrue(board.findAllMatches().isEmpty());
        drag(cell(2, 1), cell(2, 0));
        settle();
        assertEquals(Piece.Boost.stBoost3, board.getPiece(2, 0).getBoost());
        assertEquals(Piece.Type.sqNA, board.getPiece(2, 0).getType());
        assertTrue(device.serviceCalls.contains("incrementAchievement[achievement_magic_boost, 1]"));
    }

    @Test
    public void swappedBoostsAndColourBoostsFire() {
        open(SWAP, 2);
        Board board = screen.board;
        Paint.withoutLines(board);
        board.getPiece(3, 3).setBoost(Piece.Boost.stBoost1);
        board.getPiece(4, 3).setBoost(Piece.Boost.stBoost11);
        // Swapping two boosts fires both. The score must cover at least a full row and a full
        // column at 10 a piece.
        drag(cell(3, 3), cell(4, 3));
        settle();
        assertTrue(screen.rules.getScore() >= (board.rows + board.cols) * 10);
        assertTrue(device.serviceCalls.contains("incrementAchievement[achievement_boost_swap, 1]"));

        // two boosts side by side in a line both fire
        Paint.withoutLines(board);
        Paint.cells(board, Piece.Type.sqRed, 1, 0, 3, 0);
        Paint.cells(board, Piece.Type.sqGreen, 0, 0, 4, 0);
        board.getPiece(1, 0).setBoost(Piece.Boost.stBoost1);
        // A boost on the cell that moves in and one already in the line must both fire, and no
        // boost may remain.
        board.getPiece(2, 1).setBoost(Piece.Boost.stBoost1);
        drag(cell(2, 1), cell(2, 0));
        settle();
        assertFalse(anyBoost(board));

        Paint.withoutLines(board);
        board.getPiece(3, 3).setType(Piece.Type.sqNA);
        board.getPiece(3, 3).setBoost(Piece.Boost.stBoost3);
        long before = screen.rules.getScore();
        drag(cell(3, 3), cell(4, 3));
        settle();
        // every blue piece of the pattern goes: a quarter of the board
        assertTrue(screen.rules.getScore() - before >= board.rows * board.cols / 4 * 10);
    }

    @Test
    public void anIdleSwapBoardWobblesItsSuggestedMove() {
        open(SWAP, 2);
        // An idle swap board turns its hint on within the minute runUntil allows.
        runUntil(() -> (Boolean) HeadlessDevice.field(screen, "hintActive"));
        assertFalse(((List<?>) HeadlessDevice.field(screen, "hintSprites")).isEmpty());

        // A line-connect board must still have no hint after six seconds.
        open(LINES, 2);
        device.seconds(6);
        assertFalse((Boolean) HeadlessDevice.field(screen, "hintActive"));
    }

    @Test
    public void aWonLevelIsStoredReportedAndScored() {
        win(2);
        long score = screen.rules.getScore();
        // The score must exceed the first goal's count plus 80.
        assertTrue(score > device.game.levels.parseLevel(screen.getLevel()).goalCounts[0] + 80);
        assertTrue(HeadlessDevice.field(screen, "scoreTable") instanceof GameUi);
        AbstractMainGame game = device.game;
        // Levels count from 1 in the saved progress and in completedLevels, but from 0 in the
        // stars and scores arrays, so level 2's entries sit at index 1.
        assertEquals(2, game.completedLevels);
        assertEquals(2, Gdx.app.getPreferences("go.play.candysplash").getLong("highlevel"));
        int stars = screen.getStars();
        assertTrue(stars >= 1);
        assertEquals(stars, game.levels.stars[1]);
        assertEquals(score, game.levels.scores[1]);
        assertTrue(device.serviceCalls.containsAll(List.of("submitScore[leaderboard_levels, 2]",
            "submitEvent[levels, {level=2}]", "submitEvent[star2, {stars=" + stars + "}]",
            "submitEvent[score2, {scores=" + score + "}]")));
        // Winning must not ask for an interstitial.
        assertFalse(device.serviceCalls.stream().anyMatch(call -> call.startsWith("showInterstitial")));
    }

    @Test
    public void movesLeftAtAWinFlyOntoTheBoardInASecond() {
        playTheWinningPath(2);
        List<?> flying = (List<?>) HeadlessDevice.field(screen, "targetSprites");
        // The done banner comes first in targetSprites. The wait ends when a star, not the banner,
        // heads the list.
        runUntil(() -> !flying.isEmpty() && flying.get(0) != Assets.targetDoneBanner);
        Sprite star = (Sprite) flying.get(0);
        // The star is still opaque 0.7 s later and fully faded 1.3 s after the wait ended.
        device.seconds(0.7);
        assertEquals(1, star.getColor().a, 0);
        device.seconds(0.6);
        assertEquals(0, star.getColor().a, 0);
    }

    @Test
    public void theScoreTableSharesAndOpensTheNextLevel() {
        win(2);
        // (410, 330) on the win table shares the level's text, and (400, 540) opens level 3, whose
        // goal is again a slot counter.
        device.tap(410, 330);
        assertTrue(device.serviceCalls.contains("share[Amazing! I win the level 2 .\r]"));
        device.tap(400, 540);
        settle();
        assertEquals(3, screen.getLevel());
        assertEquals(StatePopup.None, screen.popup);
        assertTrue(screen.rules.getGoal() instanceof SlotCounter);
    }

    @Test
    public void timeRunsOutAndTheLevelIsLost() {
        open(LINES, 6);
        long left = moves();
        device.seconds(1);
        // Level 6 has a time limit that drops by at least 900 in one second of frames.
        assertTrue(moves() <= left - 900);
        // The limit is advanced until only 500 remain, which runs out before runUntil's minute.
        screen.rules.getLimit().tick(moves() - 500);
        runUntil(() -> screen.popup == StatePopup.ShowingScoreTable);
        assertFalse((Boolean) HeadlessDevice.field(HeadlessDevice.field(screen, "scoreTable"), "won"));
        assertEquals(0, device.game.completedLevels);
        // On a lost table, the same point only asks for a pause interstitial, and no share is
        // recorded.
        device.tap(410, 330);
        assertEquals(List.of("showInterstitial[pause]"), device.serviceCalls);
    }

    @Test
    public void thePauseTableRetriesRanksTogglesSoundAndLeaves() {
        open(LINES, 2);
        drag(suggestedPath());
        settle();
        Board played = screen.board;
        // The pause button at the top right opens the pause table, and opening it records the
        // pause interstitial.
        device.tap(440, 40);
        assertEquals(StatePopup.ShowingPauseTable, screen.popup);
        // BACK while paused keeps the pause table and the played board.
        device.key(Keys.BACK);
        device.frames(2);
        assertEquals(StatePopup.ShowingPauseTable, screen.popup);
        assertSame(played, screen.board);
        // One of these two taps ranks the level and the other turns sound off, which is saved as
        // false under "sound".
        device.tap(330, 364);
        device.tap(330, 424);
        assertFalse(device.game.soundEnabled);
        assertFalse(Gdx.app.getPreferences("go.play.candysplash").getBoolean("sound", true));
        assertEquals(List.of("showInterstitial[pause]", "showLeaderboard[leaderboard_levels]"), device.serviceCalls);

        // Retry deals a new board and resets the moves to 20 and the score to 0.
        device.tap(300, 525);
        settle();
        assertEquals(StatePopup.None, screen.popup);
        assertNotSame(played, screen.board);
        assertEquals(20, moves());
        assertEquals(0, screen.rules.getScore());

        // BACK during play opens the pause table, and (120, 535) leaves for the level select.
        device.key(Keys.BACK);
        assertEquals(StatePopup.ShowingPauseTable, screen.popup);
        device.tap(120, 535);
        assertTrue(device.screen() instanceof StateLevels);
    }

    @Test
    public void theGuideShowsItsStepsAndClosesAfterTheLast() {
        open(LINES, 1);
        assertEquals(StatePopup.ShowingGuideTable, screen.popup);
        // Level 1 opens with the guide. The guide stays up after the first guided move and closes
        // as soon as the second is released, even before settling; the two moves leave 13.
        drag(cell(0, 0), cell(1, 0), cell(2, 1));
        settle();
        assertEquals(StatePopup.ShowingGuideTable, screen.popup);
        drag(cell(4, 3), cell(5, 3), cell(6, 4));
        assertEquals(StatePopup.None, screen.popup);
        settle();
        assertEquals(13, moves());

        // The swap type guides two swaps the same way and also ends with 13 moves.
        open(SWAP, 1);
        assertEquals(StatePopup.ShowingGuideTable, screen.popup);
        drag(cell(2, 1), cell(2, 0));
        settle();
        assertEquals(StatePopup.ShowingGuideTable, screen.popup);
        drag(cell(6, 4), cell(6, 3));
        assertEquals(StatePopup.None, screen.popup);
        settle();
        assertEquals(13, moves());
    }
}
