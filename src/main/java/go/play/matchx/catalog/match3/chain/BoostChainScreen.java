/*
 * Runs a match-3 level played by drawing chains: a tap on a colored piece starts a path, dragging
 * extends it through adjacent cells (diagonals included) of the same piece type, and releasing
 * with three or more cells commits it. Each change to the path rebuilds the boost plan in
 * showHint. The plan fires every boost on the path from the path's last cell and chains into other
 * boosted pieces it reaches. The cells it would clear are shaded in drawSelection. On commit,
 * hasMatch turns the path plus the boost area into matches, spawnMatchEffects scores them, and in
 * chain mode every seventh path cell is given a new boost. The path, boost lists and glow tweens
 * are shared state that startLevel and onBoardChanged reset.
 */
package go.play.matchx.catalog.match3.chain;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.catalog.match3.core.BoardLineConnect;
import go.play.matchx.common.FloatingText;
import go.play.matchx.common.config.GameService;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.BoostedPosition;
import go.play.matchx.common.core.Cell;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.goals.counters.Counter;
import go.play.matchx.common.core.goals.limits.TimeLimit;
import go.play.matchx.common.screen.GuideTable;
import go.play.matchx.common.screen.StateGame;
import go.play.matchx.common.screen.StateGame.State;
import go.play.matchx.helper.Assets;
import go.play.lib.util.random.RandomUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class BoostChainScreen extends Match3Screen {
    /**
     * Type of the piece that started the path; a drag only extends the path onto pieces of this
     * same type.
     */
    private Piece.Type selectedType;
    /**
     * Most recently accepted cell, used to shrink its sprite and as the fallback cell when a drag
     * lands in a cell's corner.
     */
    private Cell lastCell;
    final float pieceMargin = 16;
    /**
     * Ordered path from the first tapped cell to the newest one; the order drives backtracking,
     * link drawing and which cells become chain boosts.
     */
    LinkedList<Cell> selectedPath = new LinkedList<>();
    /**
     * Boosted pieces found on the path, in path order, after showHint has alternated repeated line
     * boosts.
     */
    private List<BoostedPosition> boostCells = new ArrayList<>();
    /**
     * Cells shaded while the path is being drawn, as computed by collectMatch with obstacles
     * included.
     */
    private List<Cell> hintCells = new ArrayList<>();
    /**
     * Glow sprite and its looping tween, both keyed by the cell that made the path length a
     * multiple of seven; the two maps are filled and emptied together.
     */
    private Map<Cell, Sprite> glowSprites = new HashMap<>();
    private Map<Cell, Timeline> glowTweens = new HashMap<>();

    public BoostChainScreen(AbstractMainGame game, AbstractMainGame.Difficult difficult) {
        super(game, difficult);
    }

    /**
     * Rebuilds the boost plan from scratch on each path change, so adding and removing cells need
     * no incremental bookkeeping.
     */
    private void showHint() {
        // Stale entries would otherwise make isFreeCell skip pieces that are no longer on the
        // path.
        boostCells.clear();
        Piece.Boost previousBoost = Piece.Boost.stNone;
        // The switch keeps only the three known boost kinds and maps any other value to stNone.
        for (Cell cell : selectedPath) {
            Piece piece = board.getPiece(cell.x, cell.y);
            Piece.Boost boost;
            switch (piece.getBoost()) {
                case stBoost1:
                    boost = Piece.Boost.stBoost1;
                    break;
                case stBoost11:
                    boost = Piece.Boost.stBoost11;
                    break;
                case stBoost2:
                    boost = Piece.Boost.stBoost2;
                    break;
                default:
                    boost = Piece.Boost.stNone;
            }
            if (boost != Piece.Boost.stNone) {
                // Equal boosts that follow one another among the boosted cells alternate between
                // row and column. For example, three stBoost1 pieces in a row become stBoost1,
                // stBoost11, stBoost1, so they cover crossing lines instead of the same line.
                // stBoost2 repeats are kept unchanged.
                if (previousBoost == boost) {
                    if (previousBoost == Piece.Boost.stBoost1) {
                        boost = Piece.Boost.stBoost11;
                    } else if (previousBoost == Piece.Boost.stBoost11) {
                        boost = Piece.Boost.stBoost1;
                    }
                }
                BoostedPosition boostedCell = new BoostedPosition(cell, boost);
                boostCells.add(boostedCell);
                previousBoost = boost;
            }
        }
        // Every path boost is placed at the path's last cell, not where the boosted piece sits, so
        // the whole chain fires from the cell the player ends on.
        boostPositions.clear();
        for (BoostedPosition boosted : boostCells) {
            final Cell swapCell = selectedPath.get(selectedPath.size() - 1);
            boostPositions.add(new BoostedPosition(swapCell.x, swapCell.y, boosted.getBoost()));
            // Each boost is also chained through the boosted pieces it reaches, and those get
            // added to boostPositions as well.
            propagateBoost(new BoostedPosition(swapCell, boosted.getBoost()));
        }
        // Obstacles are included here so the shading shows the whole affected area; the real clear
        // in addBoostMatches leaves them out.
        hintCells = collectMatch(true);
    }

    /**
     * Expands every entry of boostPositions into the cells it clears and returns them without
     * duplicates. Boost positions that count as on the path stack up. The first line boost clears
     * its own line. The n-th one clears the two lines n-1 away on each side, skipping any side
     * that falls off the board. Area boosts grow their square with each one. When includeObstacle
     * is false, obstacle pieces are left out.
     */
    private Match collectMatch(boolean includeObstacle) {
        Match m = new Match();
        int rowBoostCount = 0;
        int columnBoostCount = 0;
        int squareBoostCount = 0;
        for (final BoostedPosition bp : boostPositions) {
            switch (bp.getBoost()) {
                case stBoost1:
                    // Only positions that count as lying on the path raise the stack count.
                    // Chained boosts elsewhere always clear their own single line.
                    if (selectedPath.contains(bp)) {
                        rowBoostCount++;
                    }
                    // Stacked row boosts reach outward. On a path cell at x=4, the second one
                    // clears lines x=3 and x=5, and the third clears x=2 and x=6. Line x=4 itself
                    // is cleared only by the first.
                    if (rowBoostCount > 1) {
                        final int delta = rowBoostCount - 1;
                        // Each side is bounds-checked separately, so near an edge only the side
                        // that stays on the board is cleared.
                        if (bp.x - delta >= 0) {
                            for (int j = 0; j < board.cols; j++) {
                                final Cell cell = new Cell(bp.x - delta, j);
                                if (!includeObstacle && board.getPiece(cell.x, cell.y).isObstacle()) {
                                    continue;
                                }
                                // Match keeps no duplicates by itself, so overlapping boost areas
                                // are filtered here.
                                if (!m.contains(cell)) {
                                    m.add(cell);
                                }
                            }
                        }
                        if (bp.x + delta < board.rows) {
                            for (int j = 0; j < board.cols; j++) {
                                final Cell cell = new Cell(bp.x + delta, j);
                                if (!includeObstacle && board.getPiece(cell.x, cell.y).isObstacle()) {
                                    continue;
                                }
                                if (!m.contains(cell)) {
                                    m.add(cell);
                                }
                            }
                        }
                    } else {
                        for (int j = 0; j < board.cols; j++) {
                            final Cell cell = new Cell(bp.x, j);
                            if (!includeObstacle && board.getPiece(cell.x, cell.y).isObstacle()) {
                                continue;
                            }
                            if (!m.contains(cell)) {
                                m.add(cell);
                            }
                        }
                    }
                    break;
                case stBoost11:
                    // Same stacking as row boosts, but along y across all rows: the second column
                    // boost on a path cell at y=2 clears columns y=1 and y=3.
                    if (selectedPath.contains(bp)) {
                        columnBoostCount++;
                    }
                    if (columnBoostCount > 1) {
                        final int delta = columnBoostCount - 1;
                        if (bp.y - delta >= 0) {
                            for (int j = 0; j < board.rows; j++) {
                                final Cell cell = new Cell(j, bp.y - delta);
                                if (!includeObstacle && board.getPiece(cell.x, cell.y).isObstacle()) {
                                    continue;
                                }
                                if (!m.contains(cell)) {
                                    m.add(cell);
                                }
                            }
                        }
                        if (bp.y + delta < board.cols) {
                            for (int j = 0; j < board.rows; j++) {
                                final Cell cell = new Cell(j, bp.y + delta);
                                if (!includeObstacle && board.getPiece(cell.x, cell.y).isObstacle()) {
                                    continue;
                                }
                                if (!m.contains(cell)) {
                                    m.add(cell);
                                }
                            }
                        }
                    } else {
                        for (int j = 0; j < board.rows; j++) {
                            final Cell cell = new Cell(j, bp.y);
                            if (!includeObstacle && board.getPiece(cell.x, cell.y).isObstacle()) {
                                continue;
                            }
                            if (!m.contains(cell)) {
                                m.add(cell);
                            }
                        }
                    }
                    break;
                case stBoost2:
                    // Area boosts off the path clear a 3x3 square. On the path, the first clears
                    // 3x3, the second 5x5 and the third 7x7, each clamped to the board.
                    int delta = 1;
                    if (selectedPath.contains(bp)) {
                        delta = squareBoostCount + 1;
                        squareBoostCount++;
                    }
                    final int startRow = (bp.x - delta < 0) ? 0 : bp.x - delta;
                    // The end bounds are exclusive. For a boost at x=0 with delta 1, rows 0 and 1
                    // are covered.
                    final int endRow = (bp.x + delta + 1 < board.rows) ? bp.x + delta + 1 : board.rows;
                    final int startCol = (bp.y - delta < 0) ? 0 : bp.y - delta;
                    final int endCol = (bp.y + delta + 1 < board.cols) ? bp.y + delta + 1 : board.cols;
                    for (int row = startRow; row < endRow; row++) {
                        for (int col = startCol; col < endCol; col++) {
                            final Cell cell = new Cell(row, col);
                            if (!includeObstacle && board.getPiece(cell.x, cell.y).isObstacle()) {
                                continue;
                            }
                            if (!m.contains(cell)) {
                                m.add(cell);
                            }
                        }
                    }
                default:
                    break;
            }
        }
        return m;
    }

    /**
     * Recursively adds every boosted piece reached by a boost's area to boostPositions. A row
     * boost scans line x, a column boost scans column y, and an area boost scans the clamped 3x3
     * around it. Each found position is added before its own recursive call, so later isFreeCell
     * checks already see it.
     */
    private void propagateBoost(BoostedPosition boostedCell) {
        switch (boostedCell.getBoost()) {
            case stBoost1:
                for (int i = 0; i < board.cols; i++) {
                    final Cell cell = new Cell(boostedCell.x, i);
                    if (isFreeCell(cell)) {
                        Piece.Boost boost = board.getPiece(cell.x, cell.y).getBoost();
                        // A row boost caught by another row boost is turned into a column boost.
                        // This makes the chain spread crosswise instead of scanning the same line
                        // again. The column case below mirrors this.
                        if (boost == Piece.Boost.stBoost1) {
                            boost = Piece.Boost.stBoost11;
                        }
                        BoostedPosition nestedBp = new BoostedPosition(cell.x, cell.y, boost);
                        boostPositions.add(nestedBp);
                        propagateBoost(nestedBp);
                    }
                }
                break;
            case stBoost11:
                for (int i = 0; i < board.rows; i++) {
                    final Cell cell = new Cell(i, boostedCell.y);
                    if (isFreeCell(cell)) {
                        Piece.Boost boost = board.getPiece(cell.x, cell.y).getBoost();
                        if (boost == Piece.Boost.stBoost11) {
                            boost = Piece.Boost.stBoost1;
                        }
                        BoostedPosition nestedBp = new BoostedPosition(cell.x, cell.y, boost);
                        boostPositions.add(nestedBp);
                        propagateBoost(nestedBp);
                    }
                }
                break;
            case stBoost2:
                final int startRow = (boostedCell.x - 1 < 0) ? 0 : boostedCell.x - 1;
                final int startCol = (boostedCell.y - 1 < 0) ? 0 : boostedCell.y - 1;
                final int endRow = (boostedCell.x + 2 < board.rows) ? boostedCell.x + 2 : board.rows;
                final int endCol = (boostedCell.y + 2 < board.cols) ? boostedCell.y + 2 : board.cols;

                for (int row = startRow; row < endRow; row++) {
                    for (int col = startCol; col < endCol; col++) {
                        Cell freeCell = new Cell(row, col);
                        if (isFreeCell(freeCell)) {
                            // Pieces caught by an area boost keep their own boost kind unchanged.
                            BoostedPosition nestedBp = new BoostedPosition(row, col, board.getPiece(row, col).getBoost());
                            boostPositions.add(nestedBp);
                            propagateBoost(nestedBp);
                        }
                    }
                }
                break;
        }
    }

    /**
     * A cell can join the chain only if it holds a boosted piece that is in neither boostPositions
     * nor boostCells.
     */
    private boolean isFreeCell(Cell cell) {
        return !boostPositions.contains(cell) && !boostCells.contains(cell) && board.getPiece(cell.x, cell.y).hasBoost();
    }

    /**
     * Removes a cell from the path while backtracking. In chain mode, the glow is dropped only
     * when the path length is still the multiple of seven at which it was added.
     */
    private void removeCell(Cell cell) {
        if (levelConfig.isChainMode()) {
            // Checked before the removal, because this length is what the path had when
            // onSquareDragged added the glow for this same cell.
            if (selectedPath.size() % 7 == 0) {
                glowSprites.remove(cell);
                Timeline timeline = glowTweens.remove(cell);
                timeline.kill();
            }
        }
        selectedPath.remove(cell);
    }

    @Override
    protected Board createBoard() {
        return new BoardLineConnect(levelConfig, game.levels.getGuide(levelIndex));
    }

    @Override
    protected void drawHud(SpriteBatch spriteBatch) {
        // The goal is cast to Counter without a check, so this screen expects only counter goals.
        // A total of 0 hides the whole goal HUD.
        Counter goalCounter = (Counter) rules.getGoal();
        if (goalCounter.getTotal() != 0) {
            Assets.hudFont.getData().setScale(0.5f);
            // The x position is 160 minus the text width, so the text's right edge stays at 160
            // whatever its length.
            Assets.hudFont.draw(spriteBatch, goalCounter.getText(), 160 - new GlyphLayout(Assets.hudFont, goalCounter.getText()).width, 16);
            // The font scale is shared state, so it is set back to 0.6 after drawing at 0.5.
            Assets.hudFont.getData().setScale(0.6f);
            spriteBatch.draw(Assets.progressBarBack, 44, 48);
            // The fill width is the full region width times getProgress(), so progress 0.5 draws
            // half the bar.
            spriteBatch.draw(Assets.progressBarFill, 44, 48, Assets.progressBarFill.getRegionWidth() * goalCounter.getProgress(), Assets.progressBarFill.getRegionHeight());
            // Goal types 11 and 21 share the small icon and 12 and 22 the large one; every other
            // type uses the default icon.
            switch (levelConfig.goalType) {
                case 11:
                case 21:
                    spriteBatch.draw(Assets.smallGoalIcon, 4, 20, 56, 56);
                    break;
                case 12:
                case 22:
                    spriteBatch.draw(Assets.largeGoalIcon, 4, 20, 66, 66);
                    break;
                default:
                    spriteBatch.draw(Assets.defaultGoalIcon, 4, 20, 60, 60);
                    break;
            }
        }
    }

    @Override
    protected void drawSquare(SpriteBatch spriteBatch, TextureRegion textureRegion, float x, float y, Color color, Cell cell) {
        // Path cells are drawn with the highlighted region in place of the normal square. The
        // newest cell is scaled down by 0.05 to mark the end of the path.
        if (selectedPath.contains(cell)) {
            final Sprite sprite = new Sprite(highlightedPieceRegion(board.getPiece(cell.x, cell.y)));
            sprite.setPosition(boardOrigin.x + cell.x * 65,
                boardOrigin.y + cell.y * 65);
            if (cell.equals(lastCell)) {
                sprite.scale(-0.05f);
            }
            sprite.draw(spriteBatch);
        } else {
            super.drawSquare(spriteBatch, textureRegion, x, y, color, cell);
        }
    }

    @Override
    protected boolean clearsNeighbours(int i, int j) {
        // Uses the board from before the clear, so a piece that was locked at that point does not
        // clear its neighbours even if the clear has changed it.
        return selectedPath.contains(new Cell(i, j)) && !boardBeforeClear.getPiece(i, j).locked;
    }

    @Override
    public boolean onSquareTapped(Cell cell) {
        // A new path can start only from the idle state and only on a colored piece. Other taps
        // are still reported as handled.
        if (state == State.Wait && board.getPiece(cell.x, cell.y).isColored()) {
            game.playTapSound();
            state = State.SelectedGem;
            selectedType = board.getPiece(cell.x, cell.y).getType();
            selectedPath.add(cell);
            lastCell = cell;
            // A single cell can already carry a boost, so the hint is computed right away.
            showHint();
            // For the robot, the start cell is copied into selectedSquare so that onSquareReleased
            // can swap from it.
            if (robotActive) {
                selectedSquare.x = cell.x;
                selectedSquare.y = cell.y;
            }
        }
        return true;
    }

    @Override
    protected boolean areAdjacent(Cell cell1, Cell cell2) {
        // Allows all eight neighbours. (2,3) and (2,4) differ by 1 in total distance; (2,3) and
        // (3,4) differ by exactly 1 on both axes, which is a diagonal.
        return (Math.abs(cell1.x - cell2.x) + Math.abs(cell1.y - cell2.y) == 1)
            || (Math.abs(cell1.x - cell2.x) == Math.abs(cell1.y - cell2.y) && Math.abs(cell1.x - cell2.x) == 1);
    }

    @Override
    public void drawMoveCounter(SpriteBatch batch) {
        // Nothing is drawn for unlimited levels. Time limits shift the number and the label to
        // different x positions than move limits.
        if (!rules.getLimit().isUnlimited()) {
            Assets.hudFont.getData().setScale(0.7f);
            Assets.hudFont.draw(batch, rules.getLimit().getText(), (rules.getLimit() instanceof TimeLimit) ? 205 : 220, 12);
            Assets.hudFont.getData().setScale(0.6f);
            Assets.hudFont.draw(batch, (rules.getLimit() instanceof TimeLimit) ? "time" : "moves", (rules.getLimit() instanceof TimeLimit) ? 210 : 200, 48);
        }
    }

    @Override
    public boolean onSquareDragged(Cell cell) {
        if (state == State.SelectedGem) {
            if (robotState != StateGame.StateRobot.TouchDrag) {
                // Each cell is 65 units wide. Its 3x3 grid of thirds leaves a center cross that
                // accepts the drag. This keeps a diagonal swipe that clips the corner of a side
                // neighbour from adding that neighbour.
                final int tX = (int) touchPoint.x;
                final int tY = (int) touchPoint.y;
                final float startX = boardOrigin.x + cell.x * 65;
                final float startY = boardOrigin.y + cell.y * 65;
                final float pieceWidth = 65 / 3f;
                final float pieceHeight = 65 / 3f;
                // a touch in one of the cell's corners keeps the previous cell
                boolean doUpdate = false;
                if (tX < startX + pieceWidth && tY < startY + pieceHeight) {
                    doUpdate = true;
                }
                else if (tX > startX + pieceWidth * 2 && tY < startY + pieceHeight) {
                    doUpdate = true;
                }
                else if (tX < startX + pieceWidth && tY > startY + pieceHeight * 2) {
                    doUpdate = true;
                }
                else if (tX > startX + pieceWidth * 2 && tY > startY + pieceHeight * 2) {
                    doUpdate = true;
                }
                if (doUpdate) {
                    cell = lastCell;
                }
            }
            if (selectedPath.getLast().equals(cell)) {
                return false;
            }
            // Non-adjacent or wrong-type cells are ignored but reported as handled, so the path
            // stays as it was.
            if (!areAdjacent(selectedPath.getLast(), cell)) {
                return true;
            }
            if (selectedType != board.getPiece(cell.x, cell.y).getType()) {
                return true;
            }
            // Dragging back onto the cell before the last one drops the last cell. Dragging back
            // onto the one before that drops two, which covers a fast drag that skips a cell.
            if (selectedPath.contains(cell)) {
                // A cell already on the path that is not its last one means the path has at least
                // two cells, so the index size - 2 is valid here.
                if (selectedPath.get(selectedPath.size() - 2).equals(cell)) {
                    removeCell(selectedPath.getLast());
                }
                if (selectedPath.size() > 2 && selectedPath.get(selectedPath.size() - 3).equals(cell)) {
                    removeCell(selectedPath.getLast());
                    removeCell(selectedPath.getLast());
                }
            } else {
                selectedPath.add(cell);
                // In chain mode, the cell that brings the path to 7, 14, 21 and so on cells gets a
                // glow. This is the cell hasMatch will turn into a boost.
                if (levelConfig.isChainMode()) {
                    if (selectedPath.size() % 7 == 0) {
                        Sprite sprite = new Sprite(Assets.chainGlow);
                        sprite.setPosition(boardOrigin.x + cell.x * 65, boardOrigin.y + cell.y * 65);
                        sprite.setScale(1.1f);
                        Timeline timeline = Timeline.createSequence()
                            .push(Tween.to(sprite, 3, 0.5f).target(1.5f, 1.5f))
                            .repeatYoyo(-1, 0.0f).start(tweenManager);
                        glowSprites.put(cell, sprite);
                        glowTweens.put(cell, timeline);
                    }
                }
            }
            // Set for backtracking as well, so lastCell may be a cell that was just removed from
            // the path.
            lastCell = cell;
            showHint();
        } else {
            final int tX = (int) touchPoint.x;
            final int tY = (int) touchPoint.y;
            // Converts the touch point into a cell by integer division by the 65-unit cell size,
            // measured from the board origin.
            Cell touched = new Cell((tX - (int) boardOrigin.x) / 65, (tY - (int) boardOrigin.y) / 65);
            if (cell.equals(touched)) {
                onSquareTapped(touched);
            }
        }
        return true;
    }

    @Override
    protected void findMatches() {
        // Builds the whole path into a single match; boost areas are added later by
        // addBoostMatches.
        matches = new MultipleMatch();
        if (!selectedPath.isEmpty()) {
            Match match = new Match();
            match.addAll(selectedPath);
            matches.add(match);
        }
    }

    @Override
    protected void drawSelection(SpriteBatch spriteBatch) {
        // The batch is ended before the hint rectangles are filled and started again afterwards,
        // so fillRect draws outside the sprite batch.
        spriteBatch.end();
        if (!selectedPath.isEmpty()) {
            for (Cell cell : hintCells) {
                float tileX = boardOrigin.x + cell.x * 65;
                float tileY = boardOrigin.y + cell.y * 65;
                fillRect(new Rectangle(tileX, tileY, 65, 65));
            }
        }
        spriteBatch.begin();
        for (Sprite sprite : glowSprites.values()) {
            sprite.draw(spriteBatch);
        }
        // Links are drawn last so they sit on top of the highlighted pieces and glows.
        drawSelectedSquare(spriteBatch);
        drawLinks(spriteBatch);
    }

    /**
     * Draws one link sprite from each path cell to the next one. The direction comes from the
     * difference of the index y * rows + x. For example, with 8 rows, going from (2,3) to (3,4)
     * gives 35 - 26 = 9 = rows + 1, which is a 45-degree link.
     */
    private void drawLinks(SpriteBatch spriteBatch) {
        for (int i = 0; i < selectedPath.size(); i++) {
            final Cell fromCell = selectedPath.get(i);
            final Sprite linkSprite = new Sprite(Assets.chainLink);
            if (i < selectedPath.size() - 1) {
                final Cell toCell = selectedPath.get(i + 1);
                float fromX = boardOrigin.x + fromCell.x * 65;
                float fromY = boardOrigin.y + fromCell.y * 65;
                final int targetCellIndex = toCell.y * board.rows + toCell.x;
                final int sourceCellIndex = fromCell.y * board.rows + fromCell.x;
                // the index difference tells the direction to the next cell
                final int diff = targetCellIndex - sourceCellIndex;
                // With the origin at the left middle, rotating swings the link around the start
                // point placed near the cell's center (+32 of 65).
                linkSprite.setOrigin(0, linkSprite.getHeight() / 2);
                // A difference of ±1 means x changes, ±rows means y changes, and rows ± 1 covers
                // the diagonals. Each is tested separately, and a difference with no match leaves
                // the sprite at its default position.
                if (diff == -1) {
                    linkSprite.setPosition(fromX + 32, fromY + 32 - linkSprite.getRegionHeight() / 2);
                    linkSprite.rotate(180);
                }
                if (diff == 1) {
                    linkSprite.setPosition(fromX + 32, fromY + 32 - linkSprite.getRegionHeight() / 2);
                }
                if (diff == -board.rows) {
                    linkSprite.setPosition(fromX + 32, fromY + 32);
                    linkSprite.rotate(-90);
                }
                if (diff == board.rows) {
                    linkSprite.setPosition(fromX + 32, fromY + 32 - linkSprite.getRegionHeight() / 2);
                    linkSprite.rotate(90);
                }
                if (diff == -(board.rows + 1)) {
                    linkSprite.setPosition(fromX + 32,
                        fromY + 32 - linkSprite.getRegionHeight() / 2);
                    linkSprite.rotate(-135);
                }
                if (diff == board.rows - 1) {
                    linkSprite.setPosition(fromX + 32 - linkSprite.getRegionHeight() / 2,
                        fromY + 32);
                    linkSprite.rotate(135);
                }
                if (diff == -(board.rows - 1)) {
                    linkSprite.setPosition(fromX + 32,
                        fromY + 32 - linkSprite.getRegionHeight() / 2);
                    linkSprite.rotate(-45);
                }
                if (diff == board.rows + 1) {
                    linkSprite.setPosition(fromX + 32 + linkSprite.getRegionHeight() / 2,
                        fromY + 32);
                    linkSprite.rotate(45);
                }
                spriteBatch.setColor(Color.WHITE);
                linkSprite.draw(spriteBatch);
            }
        }
    }

    @Override
    public boolean onSquareReleased(Cell cell) {
        if (state == State.SelectedGem) {
            // Paths shorter than three cells are thrown away and the screen goes back to waiting.
            // Longer ones move to SwappingGems for the clear.
            if (selectedPath.size() >= 3) {
                state = State.SwappingGems;
                // a played path with more than one boost counts once towards the achievement
                if (boostCells.size() > 1) {
                    GameService.applyBoost(game.gameServices, GameService.AchievementBoost.SWAP);
                }
            } else {
                selectedPath.clear();
                boostCells.clear();
                state = State.Wait;
            }
            if (robotActive) {
                // The robot's path plays as a single swap between its start cell and the release
                // cell, after which both marker cells are reset to -1.
                if (areAdjacent(selectedSquare, cell)) {
                    swapSquare.x = cell.x;
                    swapSquare.y = cell.y;
                    board.swapPieces(selectedSquare.x, selectedSquare.y, swapSquare.x, swapSquare.y);
                    selectedSquare.x = -1;
                    selectedSquare.y = -1;
                    swapSquare.x = -1;
                    swapSquare.y = -1;
                }
            }
        }
        return false;
    }

    @Override
    protected void drawSelectedSquare(SpriteBatch spriteBatch) {
        // Draws the same highlighted sprites as drawSquare, for every path cell, on top of the
        // board.
        for (int i = 0; i < selectedPath.size(); i++) {
            Cell cell = selectedPath.get(i);
            final Sprite sprite = new Sprite(highlightedPieceRegion(board.getPiece(cell.x, cell.y)));
            sprite.setPosition(boardOrigin.x + cell.x * 65,
                boardOrigin.y + cell.y * 65);
            if (cell.equals(lastCell)) {
                sprite.scale(-0.05f);
            }
            sprite.draw(spriteBatch);
        }
    }

    /**
     * Builds the path match and its boost area. In chain mode, it then turns every seventh path
     * cell into a fresh boosted piece that stays on the board after the clear.
     */
    @Override
    protected boolean hasMatch() {
        findMatches();
        // Boosts are collected and cleared before the new chain boosts are placed, so the new
        // boosts are not fired or reset in this same turn.
        addBoostMatches();

        if (levelConfig.isChainMode()) {
            final int chainsCount = selectedPath.size() / 7;
            for (int i = 0; i < chainsCount; i++) {
                // The chain cells are at path indices 6, 13, 20 and so on. For a 14-cell path:
                // index 6 gets a random row or column boost, and index 13, the second chain cell,
                // gets stBoost2.
                int boostIndex = (i + 1) * 7 - 1;
                final Cell cell = selectedPath.get(boostIndex);

                final Piece.Boost boost = (i % 2 == 1) ? Piece.Boost.stBoost2 :
                    (RandomUtil.nextInt(2) == 0 ? Piece.Boost.stBoost11 : Piece.Boost.stBoost1);

                final int startRow = (cell.x - 1 < 0) ? 0 : cell.x - 1;
                final int startCol = (cell.y - 1 < 0) ? 0 : cell.y - 1;
                final int endRow = (cell.x + 2 < board.rows) ? cell.x + 2 : board.rows;
                final int endCol = (cell.y + 2 < board.cols) ? cell.y + 2 : board.cols;

                Piece.Type type = board.getPiece(cell.x, cell.y).getType();

                // The new boost takes the type of the first colored piece off the path in the
                // clamped 3x3 around the cell, scanning row by row. If there is none, a random
                // color from 1 to board.colors (inclusive) is used.
                boolean typeDetected = false;
                for (int row = startRow; row < endRow && !typeDetected; row++) {
                    for (int col = startCol; col < endCol && !typeDetected; col++) {
                        final Cell adjCell = new Cell(row, col);
                        if (!selectedPath.contains(adjCell) && board.getPiece(row, col).isColored()) {
                            type = board.getPiece(row, col).getType();
                            typeDetected = true;
                        }
                    }
                }
                if (!typeDetected) {
                    type = Piece.colorTypeOf(MathUtils.random(1, board.colors));
                }

                board.getPiece(cell.x, cell.y).setType(type);
                board.getPiece(cell.x, cell.y).setBoost(boost);

                if (boost == Piece.Boost.stBoost1 || boost == Piece.Boost.stBoost11) {
                    GameService.applyBoost(game.gameServices, GameService.AchievementBoost.STAR);
                }
                if (boost == Piece.Boost.stBoost2) {
                    GameService.applyBoost(game.gameServices, GameService.AchievementBoost.MAGIC);
                }
            }
        }

        return !matches.isEmpty();
    }

    @Override
    protected GuideTable createGuideTable() {
        return new MatchHintTable(this);
    }

    @Override
    protected void startLevel() {
        super.startLevel();

        selectedPath.clear();
        boostCells.clear();
    }

    @Override
    protected Sprite createTargetSprite() {
        return new Sprite(Assets.targetMarker);
    }

    @Override
    protected Piece.Boost defaultBoost() {
        return (RandomUtil.nextInt(2) == 0 ? Piece.Boost.stBoost1 : Piece.Boost.stBoost11);
    }

    @Override
    protected void onBoardChanged() {
        selectedPath.clear();
        boostCells.clear();
        glowSprites.clear();
        for (Timeline tl : glowTweens.values()) {
            tl.kill();
        }
        glowTweens.clear();
    }

    @Override
    protected void spawnMatchEffects() {
        int matchCount = matches.size();
        final Match initialMatch = matches.get(0);
        for (int index = 0; index < matchCount; index++) {
            Match curMatch = matches.get(index);
            int matchSize = curMatch.size();
            int score = 0;
            for (int i = 0; i < matchSize; i++) {
                Cell cell = curMatch.get(i);

                // Every cell gets a star effect, including cells that are then skipped for scoring
                // below.
                final ParticleEffect star = new ParticleEffect(starEffect);
                star.setPosition(boardOrigin.x + cell.x * 65 + 38,
                    boardOrigin.y + cell.y * 65 + 38);
                star.start();
                particles.add(star);

                int add = 10;
                // Before the target is shown, cells of the first match earn more further along: 30
                // for cells 0-2, 35 for 3-5, 40 for 6-8, since (i / 3) * 10 / 2 uses integer
                // division.
                if (!targetShown && index == 0) {
                    add = (i / 3) * 10 / 2 + 30;
                }

                // Each entry in boostPositions on this cell adds 70, doubled unless the target is
                // hidden and there is only one. For example, cell 4 with one boost gives 35 + 70 =
                // 105, and with two boosts 35 + 2 * 70 * 2 = 315.
                if (boostPositions.contains(cell)) {
                    int boostCount = 0;
                    for (final BoostedPosition boosted : boostPositions) {
                        boostCount = (boosted.equals(cell) ? boostCount + 1 : boostCount);
                    }
                    int scale = !targetShown && boostCount == 1 ? 1 : 2;
                    add += boostCount * 70 * scale;
                }

                // Cells of later matches that are also in the first match are not scored again,
                // though their particles were already spawned.
                if (index != 0) {
                    if (initialMatch.contains(cell)) {
                        continue;
                    }
                }
                scorePopups.add(new FloatingText(game, Assets.scoreFont, add,
                    boardOrigin.x + curMatch.get(i).x * 65 + 5,
                    boardOrigin.y + curMatch.get(i).y * 65 + 5));
                score += add;
            }
            rules.tick(score);
        }
    }

    @Override
    protected void addBoostMatches() {
        // Once the target is shown, the base screen's boost handling is used. Before that, this
        // screen's chain plan is applied only if there is a path match.
        if (targetShown) {
            super.addBoostMatches();
        }
        else if (!matches.isEmpty()) {
            // Obstacles are left out of the real clear, unlike the hint shading.
            matches.add(collectMatch(false));
            // Every boost that fired, both the chained positions and the path's own boosts, is
            // reset to stNone so a fired boost cannot fire again.
            for (BoostedPosition bp : boostPositions) {
                board.getPiece(bp.x, bp.y).setBoost(Piece.Boost.stNone);
            }
            for (BoostedPosition bp : boostCells) {
                board.getPiece(bp.x, bp.y).setBoost(Piece.Boost.stNone);
            }
        }
    }
}
