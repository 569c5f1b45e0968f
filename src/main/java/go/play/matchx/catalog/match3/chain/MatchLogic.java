/*
 * Swap-based match-three rules for the chain screen. Touch handlers move state from Wait to
 * SelectedGem to SwappingGems while recording selectedSquare and swapSquare. hasMatch then swaps
 * the two pieces, finds matches, adds boost combinations and places new boosts. The handlers share
 * selectedSquare, swapSquare, selection, state and hintActive with the base screen, so a swap is
 * set up only after a cell has been selected. Boost creation runs from hasMatch on a copy of the
 * matches and again after each updateMatches.
 */
package go.play.matchx.catalog.match3.chain;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.AbstractMainGame.Difficult;
import go.play.matchx.catalog.match3.core.BoardShapeMatch;
import go.play.matchx.common.config.GameService;
import go.play.matchx.common.config.GameService.AchievementBoost;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.Cell;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece.Boost;
import go.play.matchx.common.core.Piece.Type;
import go.play.matchx.common.screen.GuideTable;
import go.play.matchx.common.screen.StateGame.State;

public final class MatchLogic
    extends Match3Screen {

    public MatchLogic(AbstractMainGame parent, Difficult difficult) {
        super(parent, difficult);
    }

    // Turns matches of four or more into a boost on the swapped cell (or the first cell of the match).
    private void createBoosters(MultipleMatch mult) {
        // When targetShown is set, every group is skipped and no boost is made.
        for (Match group : mult) {
            if (!targetShown) {
                Boost boost = Boost.stNone;
                final Cell source = new Cell(group.get(0).x, group.get(0).y);
                if (group.size() > 3) {
                    // Sizes above 7 match no case and leave stNone, so no boost is placed.
                    switch (group.size()) {
                        case 4: {
                            int tailLength;
                            tailLength = 1;
                            // Counts neighbouring pairs in the same column, so tailLength > 1
                            // means at least two such pairs.
                            for (int i = 0; i < group.size() - 1; i++) {
                                // Example: the group (2,0),(2,1),(2,2),(2,3) shares x but not y,
                                // so tailLength stays 1 and gives stBoost11. Four cells in a row
                                // that share y give tailLength 4 and stBoost1.
                                if (group.get(i).y == group.get(i + 1).y) {
                                    tailLength++;
                                }
                            }
                            if (tailLength > 1) {
                                boost = Boost.stBoost1;
                            } else
                                boost = Boost.stBoost11;
                            break;
                        }
                        case 5: {
                            int headLength, tailLength;
                            headLength = 1;
                            for (int i = 0; i < group.size() - 1; i++) {
                                if (group.get(i).y == group.get(i + 1).y) {
                                    headLength++;
                                }
                            }
                            // Only a group whose consecutive cells all share y, or all share x,
                            // reaches 5 and gives stBoost3; any other five-cell group gives
                            // stBoost2.
                            if (headLength == 5) tailLength = 5;
                            else {
                                tailLength = 1;
                                for (int i = 0; i < group.size() - 1; i++) {
                                    if (group.get(i).x == group.get(i + 1).x) {
                                        tailLength++;
                                    }
                                }
                            }
                            if (tailLength == 5) {
                                boost = Boost.stBoost3;
                            } else {
                                boost = Boost.stBoost2;
                            }
                            break;
                        }
                        case 6:
                            boost = Boost.stBoost2;
                            break;
                        case 7:
                            boost = Boost.stBoost3;
                            break;
                    }
                    // The boost lands on whichever group cell equals the selected or swap cell,
                    // and on the later one in group order if both are present. With neither
                    // present, it stays on the group's first cell.
                    for (final Cell pt : group) {
                        final int row = pt.x;
                        final int col = pt.y;
                        if ((selectedSquare.x == row && selectedSquare.y == col) ||
                            (swapSquare.x == row && swapSquare.y == col)) {
                            source.x = row;
                            source.y = col;
                        }
                    }
                }
                // Groups of three or fewer make no boost, so a boost already on their first cell
                // stays.
                if (boost != Boost.stNone) board.getPiece(source.x, source.y).setBoost(boost);
                if (boost == Boost.stBoost3) {
                    board.getPiece(source.x, source.y).setType(Type.sqNA);
                }
                // Creating an stBoost2 or stBoost3 is also reported to the game services as the
                // STAR or MAGIC achievement.
                if (boost == Boost.stBoost2) {
                    GameService.applyBoost(game.gameServices, AchievementBoost.STAR);
                }
                if (boost == Boost.stBoost3) {
                    GameService.applyBoost(game.gameServices, AchievementBoost.MAGIC);
                }
            }
        }
    }

    @Override
    protected final Board createBoard() {
        // The board is shaped from the level config and the guide data for the current levelIndex.
        return new BoardShapeMatch(levelConfig, game.levels.getGuide(levelIndex));
    }

    @Override
    protected final boolean clearsNeighbours(int row, int col) {
        // A cell affects its neighbours only when it held a piece in boardBeforeClear.
        return !boardBeforeClear.getPiece(row, col).isEmpty();
    }

    @Override
    public final boolean onSquareTapped(final Cell cell) {
        // Empty or locked cells are ignored. Example: with gem A selected, tapping adjacent gem B
        // stores A in selection and selects B. Releasing on B then restores A as selectedSquare
        // and, since B is adjacent, makes B the swap cell.
        if (!board.getPiece(cell.x, cell.y).isEmpty() && !board.getPiece(cell.x, cell.y).locked) {
            if (state == State.Wait) {
                state = State.SelectedGem;
                selectedSquare.x = cell.x;
                selectedSquare.y = cell.y;
            } else if (state == State.SelectedGem) {
                // A tap on a non-adjacent cell only moves the selection.
                if (!areAdjacent(selectedSquare, cell)) {
                    selectedSquare.x = cell.x;
                    selectedSquare.y = cell.y;
                } else {
                    selection = new Cell(selectedSquare.x, selectedSquare.y);
                    selectedSquare.x = cell.x;
                    selectedSquare.y = cell.y;
                }
            }
        }
        return true;
    }

    @Override
    protected final void updateMatches() {
        super.updateMatches();
        // Boosts are built from the match list after the base class has found the matches.
        createBoosters(matches);
    }

    @Override
    public final boolean onSquareDragged(final Cell cell) {
        if (state == State.SelectedGem) {
            // Dragging onto an empty or locked cell changes nothing but still reports the event as
            // handled.
            if (board.getPiece(cell.x, cell.y).isEmpty() || board.getPiece(cell.x, cell.y).locked) {
                return true;
            } else {
                // Only a drag back onto the selected cell itself returns false.
                if (selectedSquare.x == cell.x && selectedSquare.y == cell.y) {
                    return false;
                }
                // A drag onto a non-adjacent cell leaves the state at SelectedGem, so the drag can
                // go on.
                if (areAdjacent(selectedSquare, cell)) {
                    swapSquare.x = cell.x;
                    swapSquare.y = cell.y;
                    state = State.SwappingGems;
                    if (hintActive) {
                        hintActive = false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected final void findMatches() {
        matches = board.findAllMatches();
    }

    @Override
    public final boolean onSquareReleased(final Cell cell) {
        // Returns true only when a gem is selected and the release lands on an empty or locked
        // cell.
        boolean block = false;
        if (state == State.SelectedGem) {
            if (board.getPiece(cell.x, cell.y).isEmpty() || board.getPiece(cell.x, cell.y).locked) {
                block = true;
            } else {
                // Restores the first gem of a tap-tap pair, so the swap runs from it to the
                // released cell.
                if (selection != null) {
                    selectedSquare.x = selection.x;
                    selectedSquare.y = selection.y;
                    selection = null;
                }
                if (areAdjacent(selectedSquare, cell)) {
                    swapSquare.x = cell.x;
                    swapSquare.y = cell.y;
                    state = State.SwappingGems;
                    if (hintActive) {
                        hintActive = false;
                    }
                }
            }
        }
        return block;
    }

    @Override
    protected final boolean hasMatch() {
        // The pieces are swapped before matching, so findMatches sees the board after the move,
        // and sq1 now holds the piece moved from the swap cell.
        board.swapPieces(selectedSquare.x, selectedSquare.y, swapSquare.x, swapSquare.y);
        findMatches();
        final Cell sq1 = selectedSquare;
        final Cell sq2 = swapSquare;
        if (board.getPiece(sq1.x, sq1.y).getBoost() != Boost.stNone) {
            if (board.getPiece(sq2.x, sq2.y).getBoost() != Boost.stNone) {
                // Two stBoost1 make the first cell stBoost11, and two stBoost11 make it stBoost1.
                // Because the second check sees the updated first piece, a pair changes only once.
                if (board.getPiece(sq1.x, sq1.y).getBoost() == Boost.stBoost1 &&
                    board.getPiece(sq2.x, sq2.y).getBoost() == Boost.stBoost1) {
                    board.getPiece(sq1.x, sq1.y).setBoost(Boost.stBoost11);
                }
                if (board.getPiece(sq1.x, sq1.y).getBoost() == Boost.stBoost11 &&
                    board.getPiece(sq2.x, sq2.y).getBoost() == Boost.stBoost11) {
                    board.getPiece(sq1.x, sq1.y).setBoost(Boost.stBoost1);
                }
                // Each swapped boosted cell is added as its own one-cell match, so swapping two
                // boosts always counts as a match even without a colour line.
                final Match gemGroup1 = new Match();
                gemGroup1.add(new Cell(sq1.x, sq1.y));
                matches.add(gemGroup1);
                final Match gemGroup2 = new Match();
                gemGroup2.add(new Cell(sq2.x, sq2.y));
                matches.add(gemGroup2);
                GameService.applyBoost(game.gameServices, AchievementBoost.SWAP);
            } else {
                // An stBoost3 swapped with a non-obstacle piece takes that piece's type and is
                // queued as a one-cell match; any other single boost adds nothing here.
                if (board.getPiece(sq1.x, sq1.y).getBoost() == Boost.stBoost3 &&
                    !board.getPiece(sq2.x, sq2.y).isObstacle()) {
                    board.getPiece(sq1.x, sq1.y).setType(board.getPiece(sq2.x, sq2.y).getType());
                    final Match gemGroup1 = new Match();
                    gemGroup1.add(new Cell(sq1.x, sq1.y));
                    matches.add(gemGroup1);
                }
            }
        } else {
            if (board.getPiece(sq2.x, sq2.y).getBoost() == Boost.stBoost3 &&
                !board.getPiece(sq1.x, sq1.y).isObstacle()) {
                board.getPiece(sq2.x, sq2.y).setType(board.getPiece(sq1.x, sq1.y).getType());
                final Match gemGroup1 = new Match();
                gemGroup1.add(new Cell(sq2.x, sq2.y));
                matches.add(gemGroup1);
            }
        }
        // mult holds copies of the matches made before addBoostMatches runs, so createBoosters
        // here sees neither what that call adds to matches nor any later change to them.
        final MultipleMatch mult = new MultipleMatch();
        for (int i = 0; i < matches.size(); i++) {
            final Match gp = matches.get(i);
            final Match temp = new Match();
            temp.addAll(gp);
            mult.add(temp);
        }
        addBoostMatches();
        if (levelConfig.boostsEnabled()) {
            createBoosters(mult);
        }
        // The swap counts as valid when any match was recorded, whether a colour line or a boost.
        return !matches.isEmpty();
    }

    @Override
    protected final GuideTable createGuideTable() {
        return new SwapHintTable(this);
    }
}
