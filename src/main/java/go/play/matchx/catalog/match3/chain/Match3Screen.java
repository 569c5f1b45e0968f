/*
 * Drives a match-three level on top of LevelGame. After each fall, it first sends falling pieces
 * in the last column off the board as progress, then looks for matches, then a hint move, then a
 * dead board, in that order. Matches come from the subclass's findMatches and are widened by
 * addBoostMatches, which swaps boost cells for the cells their effect covers and records them in
 * boostPositions. clearSquare also lifts bars, unlocks pieces and sets boostTriggered when a
 * fixed3 piece goes; that flag holds back hints until onSwapFinished resets it. Tween callbacks in
 * this package end the animated steps by updating rules and the sprite lists drawn in render.
 */
package go.play.matchx.catalog.match3.chain;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Quart;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import go.play.lib.util.random.RandomUtil;
import go.play.matchx.AbstractMainGame;
import go.play.matchx.AbstractMainGame.Difficult;
import go.play.matchx.catalog.match3.core.MatchBoardGenerator;
import go.play.matchx.common.core.BoostedPosition;
import go.play.matchx.common.core.Cell;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.Square;
import go.play.matchx.common.core.goals.Goal;
import go.play.matchx.common.core.goals.limits.TimeLimit;
import go.play.matchx.common.screen.LevelGame;
import go.play.matchx.common.screen.GameStateBase;
import go.play.matchx.common.screen.StateGame.State;
import go.play.matchx.common.screen.newui.GameUi;
import go.play.matchx.helper.Assets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Match3Screen extends LevelGame {


    final float spacing = 8f;
    /**
     * Copy of the board taken in removeMatches just before super.removeMatches clears it, so it
     * keeps the layout from before the clear.
     */
    public MatchBoardGenerator boardBeforeClear;
    /**
     * Sprites of down pieces flying to the HUD; render draws them only in DisappearingGems, and
     * Down1Callback or Down2Callback empties the list when a flight ends.
     */
    List<Sprite> disappearingSprites;
    /**
     * Hint sprite from showHint; render draws it only in FallingGems, and SwapEndCallback empties
     * the list.
     */
    List<Sprite> hintMoveSprites;
    /**
     * Set when clearSquare removes a fixed3 piece and reset in onSwapFinished; while it is set,
     * showHint does nothing.
     */
    private boolean boostTriggered;
    protected Cell selection;
    /**
     * Cached partial-star gauge for drawMenuButton; the region and height are rebuilt only when
     * the score differs from lastGaugeValue.
     */
    private TextureRegion gaugeRegion;
    private float gaugeHeight;
    private long lastGaugeValue;

    public Match3Screen(AbstractMainGame game, Difficult difficult) {
        super(game, difficult);
        disappearingSprites = new ArrayList<Sprite>();
        hintMoveSprites = new ArrayList<Sprite>();
    }

    // picks a random fixed piece next to a plain one and animates a sprite onto that neighbour
    private boolean showHint() {
        // Returning false here lets onFallComplete go on to its own check for a playable move.
        if (targetShown || boostTriggered) return false;
        hintMoveSprites.clear();
        boolean hasHint = false;
        List<Cell> hint = new ArrayList();
        for (int row = 0; row < board.rows; row++) {
            for (int col = 0; col < board.cols; col++) {
                // A candidate is a fixed3 piece with at least one plain piece directly above,
                // below, left or right; the bounds checks keep getPiece inside the board.
                if (board.getPiece(row, col).isFixed3() && ((row > 0 && board.getPiece(row - 1, col).isPlain()) || (row < board.rows - 1 && board.getPiece(row + 1, col).isPlain()) || (col > 0 && board.getPiece(row, col - 1).isPlain()) || (col < board.cols - 1 && board.getPiece(row, col + 1).isPlain())))
                    hint.add(new Cell(row, col));
            }
        }
        if (!hint.isEmpty()) {
            Cell from = hint.get(RandomUtil.nextInt(hint.size()));
            // The row index (Cell x) goes on the horizontal screen axis and the column on the
            // vertical, 65 pixels per cell from boardOrigin, as onFallComplete does.
            float fx = this.boardOrigin.x + from.x * 65;
            float fy = this.boardOrigin.y + from.y * 65;
            Cell to = new Cell(from.x, from.y);
            // The neighbour is chosen in fixed order: row above, row below, column left, column
            // right, and the first plain one wins; the scan guarantees one exists.
            if (from.x > 0 && board.getPiece(from.x - 1, from.y).isPlain()) to.x--;
            else if (from.x < board.rows - 1 && board.getPiece(from.x + 1, from.y).isPlain())
                to.x++;
            else if (from.y > 0 && board.getPiece(from.x, from.y - 1).isPlain()) to.y--;
            else if (from.y < board.cols - 1 && board.getPiece(from.x, from.y + 1).isPlain())
                to.y++;
            float tx = this.boardOrigin.x + to.x * 65;
            float ty = this.boardOrigin.y + to.y * 65;
            Sprite sprite = new Sprite(Assets.hintImage);
            sprite.setPosition(fx, fy);
            hintMoveSprites.add(sprite);
            // When the tween ends, SwapEndCallback turns the neighbour into fixed3 and picks the
            // next state, so onFallComplete sets no state when this returns true.
            Timeline.createSequence().beginParallel()
                    .push(Tween.to(sprite, 1, (float) stepDuration).target(tx, ty))
                    .end().setCallback(new SwapEndCallback(this, to)).start(tweenManager);
            hasHint = true;
        }
        return hasHint;
    }

    @Override
    protected final void onTick(double delta) {
        // Delta is scaled by 1000 and truncated, so 0.0167 becomes 16; once the limit reports
        // done, every tick sets TimeFinished.
        rules.getLimit().tick((long) (delta * 1000));
        if (rules.getLimit().isDone()) {
            state = State.TimeFinished;
        }
    }

    protected void drawHud(SpriteBatch batch) {
        Assets.hudFont.draw(batch, config.getText("target"), 4, 8);
        // Each goal with a non-zero total takes 80 pixels: a 32-pixel icon, then its text with a
        // 48-pixel advance. Goals with total 0 take no space.
        int x = 4;
        for (int i = 0; i < rules.getGoals().size(); i++) {
            Goal c = rules.getGoals().get(i);
            if (c.getTotal() == 0) continue;
            // Goal types 11 and 21 show the boost icon; 12 and 22 show down1 for the first goal
            // and down2 for any other; every other type shows a star.
            switch (levelConfig.goalType) {
                default:
                    batch.draw(Assets.starOn, x, 44, 32, 32);
                    x += 32;
                    break;
                case 11:
                case 21:
                    batch.draw(Assets.boost1Image, x, 44, 32, 32);
                    x += 32;
                    break;
                case 12:
                case 22:
                    batch.draw(i == 0 ? Assets.down1Image : Assets.down2Image, x, 44, 32, 32);
                    x += 32;
                    break;
            }
            Assets.hudFont.draw(batch, c.getText(), x, 48);
            x += 48;
        }
    }

    /**
     * Decides whether clearing this cell also clears multi-fixed pieces in its four neighbours;
     * see clearSquare.
     */
    protected  abstract boolean clearsNeighbours(int row, int col) ;

    /**
     * True only for orthogonal neighbours at Manhattan distance 1; a diagonal gives 2 and the same
     * cell gives 0, so both are false.
     */
    protected boolean areAdjacent(Cell c1, Cell c2) {
        return ((Math.abs(c1.x - c2.x) + Math.abs(c1.y - c2.y)) == 1);
    }

    protected void updateMatches() {
        // findMatches must run first, because addBoostMatches walks and extends the matches it
        // produced.
        findMatches();
        addBoostMatches();
    }
    @Override
    protected final void clearSquare(int row, int col) {
        // Boosted, falling or obstacle pieces are left in place. The boost pieces are handled in
        // addBoostMatches.
        if (board.getPiece(row, col).getBoost() == Piece.Boost.stNone && !board.getPiece(row, col).isFalling() && !board.getPiece(row, col).isObstacle())
            board.clearPiece(row, col);
        // Each bar is removed once and counts 1 toward the goal, unless an obstacle sits on it.
        if (board.getSquare(row, col).getBar() != Square.Bar.stNone && !board.getPiece(row, col).isObstacle()) {
            board.getSquare(row, col).setBar(Square.Bar.stNone);
            rules.getGoal().tick(1);
        }
        if (board.getPiece(row, col).locked)
            board.getPiece(row, col).locked = false;
        // Multi-fixed pieces are cleared here even if the test above left them in place, and a
        // fixed3 among them marks boostTriggered.
        if (board.getPiece(row, col).isMultiFixed()) {
            if (board.getPiece(row, col).isFixed3()) {
                boostTriggered = true;
            }
            board.clearPiece(row, col);
        }

        // When clearsNeighbours holds, multi-fixed pieces in the four neighbours are cleared as
        // well. A null from getPiece is skipped, so cells off the board are ignored.
        if (clearsNeighbours(row, col)) {
            // Steps -1 and 1 cover the rows above and below and the columns left and right, four
            // neighbours in all.
            for (int step : new int[]{-1, 1}) {
                Piece h = board.getPiece(row + step, col);
                if (h != null && h.isMultiFixed()) {
                    if (board.getPiece(row + step, col).isFixed3()) {
                        boostTriggered = true;
                    }
                    board.clearPiece(row + step, col);
                }
                Piece v = board.getPiece(row, col + step);
                if (v != null && v.isMultiFixed()) {
                    if (board.getPiece(row, col + step).isFixed3()) {
                        boostTriggered = true;
                    }
                    board.clearPiece(row, col + step);
                }
            }
        }
    }

    public void drawMoveCounter(SpriteBatch batch) {
        // Nothing is drawn for an unlimited limit. Value and label use different scales and x
        // positions for time versus moves, and the font stays at scale 0.6 for whatever draws
        // next.
        if (!rules.getLimit().isUnlimited()) {
            Assets.hudFont.getData().setScale(0.7f);
            Assets.hudFont.draw(batch, rules.getLimit().getText(), rules.getLimit()
                    instanceof TimeLimit ? 205 : 220, 12);
            Assets.hudFont.getData().setScale(0.6f);
            Assets.hudFont.draw(batch, rules.getLimit() instanceof TimeLimit ? "time" : "moves", rules
                    .getLimit() instanceof TimeLimit ? 210 : 200, 48);
        }
    }

    protected abstract void findMatches();

    @Override
    protected final void drawMenuButton(SpriteBatch batch) {
        drawHud(batch);
        drawMoveCounter(batch);
        // The score is right-aligned at x 390 by subtracting its measured width.
        Assets.hudFont.draw(batch, rules.getScoreText(), 390 - new GlyphLayout(Assets.hudFont, rules.getScoreText())
                .width, 8);
        // Stars below getStars are drawn filled; every other star gets an empty frame, placed at
        // 33-pixel steps from x 300.
        int star = getStars();
        for (int i = 0; i < 3; i++) {
            if (i < star) {
                batch.draw(Assets.starOn, i * 33 + 300, 40, 36, 36);
            } else {
                batch.draw(Assets.starOff, i * 33 + 300, 40, 36, 36);
                // Each star's gauge covers only its own score band. For example, with goalCounts
                // {100, 300}, the second star needs 200 points, and a score of 250 puts it at 150.
                long needScore = levelConfig.goalCounts[i] - (i == 0 ? 0 : levelConfig.goalCounts[i - 1]);
                long score = rules.getScore() - (i == 0 ? 0 : levelConfig.goalCounts[i - 1]);
                // Only a star whose own band has a positive score gets a gauge.
                if (score > 0) {
                    if (lastGaugeValue != rules.getScore()) {
                        lastGaugeValue = rules.getScore();
                        // Height is scaled to the region, then to 36 pixels: with a region 64
                        // high, a band score of 150 out of 200 gives 48, then 27.
                        long showScore = score * Assets.starOn.getRegionHeight() / needScore;
                        gaugeRegion = new TextureRegion(Assets.starOn, 0, 0, Assets.starOn.getRegionWidth(), -(int) showScore);
                        gaugeHeight = showScore * 36f / Assets.starOn.getRegionHeight();
                    }
                    // Drawn at 76 minus the height, so the gauge's upper edge meets the star's
                    // upper edge at 40 + 36.
                    batch.draw(gaugeRegion, i * 33 + 300, 76 - gaugeHeight, 36, gaugeHeight);
                }
            }
        }
        // The level label shows only when the intro was skipped or robotActive is set.
        if (introSkipped || robotActive) {
            Assets.hudFont.draw(batch, "Level-" + levelIndex, 10, 100);
        }
    }

    @Override
    protected void startLevel() {
        super.startLevel();
        // Runs after super.startLevel, so these origins are the ones kept. Each column below 7 or
        // row below 8 shifts the board by half a 65-pixel cell; 5 columns give 2 * 65 / 2 + 13 =
        // 78.
        boardOrigin.x = (7 - levelConfig.cols) * 65 / 2 + 13;
        boardOrigin.y = (8 - levelConfig.rows) * 65 / 2 + 159;
    }

    protected void addBoostMatches() {
        // Positions are rebuilt on each call, so only boosts from the current matches are kept.
        boostPositions.clear();
        // Once the target is shown, every boost piece on the board joins the matches as a one-cell
        // match, so all of them fire.
        if (targetShown) {
            MultipleMatch matchedPieces = new MultipleMatch();
            for (int row = 0; row < board.rows; row++) {
                for (int col = 0; col < board.cols; col++) {
                    if (board.getPiece(row, col).getBoost() != Piece.Boost.stNone) {
                        Match m = new Match();
                        m.add(new Cell(row, col));
                        matchedPieces.mergeMatch(m);
                    }
                }
            }
            matches.addAll(matchedPieces);
        }
        for (int i = 0; i < matches.size(); i++) {
            Match m = matches.get(i);
            for (int j = 0; j < m.size(); j++) {
                int row = m.get(j).x;
                int col = m.get(j).y;
                if (board.getPiece(row, col).getBoost() == Piece.Boost.stNone) continue;

                // a boost whose whole line is already in the match switches direction
                if (board.getPiece(row, col).getBoost() == Piece.Boost.stBoost1) {
                    boolean adjust = true;
                    // stBoost1 becomes stBoost11 only if every cell of its row is already in the
                    // match; the branch below checks every cell of the column.
                    for (int index = 0; index < board.cols; index++) {
                        if (!m.contains(new Cell(row, index))) {
                            adjust = false;
                            break;
                        }
                    }
                    if (adjust)
                        board.getPiece(row, col).setBoost(Piece.Boost.stBoost11);
                } else if (board.getPiece(row, col).getBoost() == Piece.Boost.stBoost11) {
                    boolean adjust = true;
                    for (int index = 0; index < board.rows; index++) {
                        if (!m.contains(new Cell(index, col))) {
                            adjust = false;
                            break;
                        }
                    }
                    if (adjust)
                        board.getPiece(row, col).setBoost(Piece.Boost.stBoost1);
                }

                // The boost cell is recorded for its effect. It is then swapped in the match for
                // the cells that boostMatch reports; j steps back to the cell that moves into its
                // slot.
                BoostedPosition p = new BoostedPosition(row, col, board.getPiece(row, col).getBoost());
                boostPositions.add(p);
                m.remove(j--);
                // Because these cells are appended to m and j runs to m.size(), any boost among
                // them is handled in the same pass, so boosts chain.
                m.addAll(board.boostMatch(row, col));
            }
        }
    }

    @Override
    public final String getShareMessage() {
        return "Amazing! I win the level " + super.getLevel() + " .\r";
    }

    @Override
    public final String getScoreKey() {
        // Final, so every subclass shares this one score key.
        return "default";
    }

    @Override
    protected final void onSwapFinished() {
        // Lets showHint offer hints again after the player's swap.
        boostTriggered = false;
    }

    @Override
    protected final void removeMatches() {
        // The cast needs board to be a MatchBoardGenerator; the copy is made before the clear so
        // it keeps the old pieces.
        boardBeforeClear = new MatchBoardGenerator((MatchBoardGenerator) board);
        super.removeMatches();
    }

    @Override
    protected final void onFallComplete() {
        boolean drop = false;
        // Falling pieces leave the board only while the target is not shown.
        if (!targetShown) {
            for (int i = 0; i < board.rows; i++) {
                // Only the last column is scanned; a falling piece there is taken off the board
                // whatever its type.
                if (board.getPiece(i, board.cols - 1).isFalling()) {
                    float px = (i * 65 + boardOrigin.x);
                    float py = (board.cols - 1) * 65 + boardOrigin.y;
                    // The flight bends through a waypoint 32 pixels to the left, or to the right
                    // when px is 4 or less, and 48 further on y; px 78 gives wx 46.
                    float wx = px > 4 ? px - 32 : px + 32;
                    float wy = py + 48;
                    switch (board.getPiece(i, board.cols - 1).getType()) {
                        default:
                            break;
                        case sqDown3:
                            // sqDown3 is credited at once to the third counter, with no sprite.
                            rules.applyProgress(new long[]{0, 0, 1});
                            break;
                        case sqDown1:
                            Sprite s1 = new Sprite(Assets.down1Image);
                            s1.setPosition(px, py);
                            disappearingSprites.add(s1);
                            // Both tweens run in parallel: one moves the sprite through the
                            // waypoint to (4, 48), the other drives value type 5 to 0 with
                            // Quart.IN. Down1Callback credits the first counter when they finish.
                            Timeline.createSequence().beginParallel()
                                    .push(Tween.to(s1, 1, (float) stepDuration).waypoint(wx, wy).target(4, 48))
                                    .push(Tween.to(s1, 5, (float) stepDuration).target(0).ease(Quart.IN))
                                    .end().setCallback(new Down1Callback(this)).start(tweenManager);
                            break;
                        case sqDown2:
                            Sprite s2 = new Sprite(Assets.down2Image);
                            s2.setPosition(px, py);
                            disappearingSprites.add(s2);
                            // Same flight as above but ending at (100, 48); Down2Callback credits
                            // the second counter.
                            Timeline.createSequence().beginParallel()
                                    .push(Tween.to(s2, 1, (float) stepDuration).waypoint(wx, wy).target(100, 48))
                                    .push(Tween.to(s2, 5, (float) stepDuration).target(0).ease(Quart.IN))
                                    .end().setCallback(new Down2Callback(this)).start(tweenManager);
                            break;
                    }
                    board.clearPiece(i, board.cols - 1);
                    drop = true;
                }
            }
        }
        // Any drop skips matching for this round: matches are emptied, and DisappearingGems lets
        // render draw the flying sprites.
        if (drop) {
            matches.clear();
            state = State.DisappearingGems;
        }
        else {
            // Without drops, matches come first, then a hint, then a check for any playable move;
            // with none, the board is scattered.
            updateMatches();
            if (!matches.isEmpty()) {
                startClearAnimation();
            } else {
                // A started hint leaves state as it is; SwapEndCallback sets it when the hint
                // tween ends.
                if (!showHint()) {
                    matchedSquares = board.listMatchable();
                    if (matchedSquares.isEmpty()) {
                        state = State.DisappearingBoard;
                        scatterSquares();
                    } else {
                        state = State.Wait;
                    }
                }
            }
        }
    }

    @Override
    protected final boolean hasPendingAction() {
        // An action is pending whenever the level list has a guide for this level.
        return game.levels.hasGuide(levelIndex);
    }

    @Override
    public final void render() {
        super.render();
        // Down sprites show only in DisappearingGems and the hint sprite only in FallingGems, the
        // state that showHint leaves unchanged while it animates.
        if (state == State.DisappearingGems) {
            Iterator<Sprite> i = disappearingSprites.iterator();
            while (i.hasNext()) {
                Sprite sprite = i.next();
                sprite.draw(game.getBatch());
            }
        }
        if (state == State.FallingGems) {
            Iterator<Sprite> i = hintMoveSprites.iterator();
            while (i.hasNext()) {
                Sprite sprite = i.next();
                sprite.draw(game.getBatch());
            }
        }
    }

    @Override
    protected final GameStateBase createScoreTable() {
        // The score table gets the goal's value at the moment it is created.
        return new GameUi(this, rules.getGoal().getCurrent());
    }

}
