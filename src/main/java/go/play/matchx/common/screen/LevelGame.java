/*
 * Level-based game screen: loadLevel turns parsed LevelData into a Stage of goals plus a move or
 * time limit and two objective lines, getStars grades the score against three thresholds, and
 * finishGame stores progress, stars and score and reports events once all goals are done. update
 * can also drive a robot player that feeds matchedSquares through the normal tap, drag and release
 * handlers, logs each level's outcome into an internal buffer, then advances or restarts the
 * level. Level indexes are 1-based, as getTarget's scores[levelIndex - 1] shows, and nextLevel
 * stops at levels.getLevelCount().
 */
package go.play.matchx.common.screen;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.common.config.GameService;
import go.play.matchx.common.config.LevelData;
import go.play.matchx.common.core.goals.Goal;
import go.play.matchx.common.core.goals.Stage;
import go.play.matchx.common.core.goals.counters.Counter;
import go.play.matchx.common.core.goals.counters.SimpleCounter;
import go.play.matchx.common.core.goals.counters.SlotCounter;
import go.play.matchx.common.core.goals.limits.CountLimit;
import go.play.matchx.common.core.goals.limits.TimeLimit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class LevelGame extends StateGame {
    protected int levelIndex;
    protected String levelLabel;
    protected String[] objectiveTexts;
    protected LevelData levelConfig;

    public LevelGame(AbstractMainGame game, AbstractMainGame.Difficult difficult) {
        super(game, difficult);
        // Two objective lines are kept; slot 1 may be left null by loadLevel.
        objectiveTexts = new String[2];
    }

    @Override
    public final boolean isTargetMode() {
        return this.rules.allGoalsDone();
    }

    @Override
    protected final void showPauseTable() {
        // Once introSkipped is set, the pause action instead plays a click and opens StateGame
        // with the following level index; until then the normal pause table is shown.
        if (introSkipped) {
            game.playClickSound();
            game.setScreen("StateGame", this.levelIndex + 1);
        }
        else {
            super.showPauseTable();
        }
    }

    public final int getStars() {
        int stars;
        // Thresholds are checked from highest to lowest; with goalCounts {1000, 2000, 3000}, a
        // score of 2500 gives 2 stars, 3000 gives 3 and 999 gives 0.
        if (this.rules.getScore() >= this.levelConfig.goalCounts[2]) stars = 3;
        else if (this.rules.getScore() >= this.levelConfig.goalCounts[1]) stars = 2;
        else stars = this.rules.getScore() >= this.levelConfig.goalCounts[0] ? 1 : 0;
        return stars;
    }

    public final long getTarget() {
        // The scores array is 0-based while levels are 1-based, so level 1 reads scores[0].
        return this.game.levels.scores[this.levelIndex - 1];
    }

    public final void nextLevel() {
        // At the last level nothing happens; otherwise the pre-increment stores the new index
        // before loadLevel assigns it again.
        if (this.levelIndex + 1 <= this.game.levels.getLevelCount()) this.loadLevel(++this.levelIndex);
    }

    public final int getLevel() {
        return this.levelIndex;
    }

    public final String getLevelLabel() {
        return this.levelLabel;
    }

    public final String[] getObjectives() {
        return this.objectiveTexts;
    }

    /**
     * Slot 1 is cleared first because several branches may leave it unset. goalType chooses the
     * goal and limit: 11 silt with moves, 12 cherries and berries with moves, 20 points with
     * seconds, 21 silt with seconds, 22 cherries and berries with seconds, and any other value
     * points with moves.
     */
    public final void loadLevel(int levelIndex) {
        this.levelIndex = levelIndex;
        this.levelLabel = String.valueOf(this.levelIndex);
        this.levelConfig = this.game.levels.parseLevel(levelIndex);
        this.objectiveTexts[1] = null;

        switch (levelConfig.goalType) {
            case 11:
                // The silt goal has one slot per entry in pieceSlots.
                this.rules = new Stage(new SlotCounter(levelConfig.pieceSlots.size()), new CountLimit(this.levelConfig.goalValue));
                this.objectiveTexts[0] = "Clear all silt";
                // A goalValue of 0 or less leaves objectiveTexts[1] unset.
                if (this.levelConfig.goalValue > 0) this.objectiveTexts[1] = "in " + this.levelConfig.goalValue + " moves!";
                break;
            case 12: {
                List<Goal> counters = new ArrayList<Goal>();
                // One Counter per entry in pieceRanks; the texts below read pieceRanks[0] and [1],
                // so at least two entries are needed.
                for (int type : this.levelConfig.pieceRanks) {
                    counters.add(new Counter(type));
                }

                this.rules = new Stage(counters, new CountLimit(this.levelConfig.goalValue));
                // A leading 0 names only berries and leaves line two null; pieceRanks {0, 15}
                // gives "Bring down 15 berries".
                if (levelConfig.pieceRanks[0] == 0) {
                    this.objectiveTexts[0] = "Bring down " + levelConfig.pieceRanks[1] + " berries";
                }
                else {
                    this.objectiveTexts[0] = "Bring down " + levelConfig.pieceRanks[0] + " cherries";
                    // With pieceRanks {10, 0} and goalValue 20, the berries part is empty and line
                    // two reads " in 20 moves!" with a leading space.
                    this.objectiveTexts[1] = (levelConfig.pieceRanks[1] == 0 ? "" : levelConfig.pieceRanks[1] + " berries") + " in " + this.levelConfig.goalValue + " moves!";
                }
                break;
            }
            case 20:
                // goalValue is in seconds and TimeLimit receives milliseconds: 60 becomes 60000.
                this.rules = new Stage(new SimpleCounter(this.levelConfig.goalCounts[0]), new TimeLimit(this.levelConfig.goalValue * 1000));
                this.objectiveTexts[0] = "Get " + this.levelConfig.goalCounts[0] + " points";
                this.objectiveTexts[1] = "in " + this.levelConfig.goalValue + " seconds!";
                break;
            case 21:
                this.rules = new Stage(new SlotCounter(this.levelConfig.pieceSlots.size()), new TimeLimit(this.levelConfig.goalValue * 1000));
                this.objectiveTexts[0] = "Clear all silt";
                if (this.levelConfig.goalValue > 0) this.objectiveTexts[1] = "in " + this.levelConfig.goalValue + " seconds!";
                break;
            case 22: {
                List<Goal> counters = new ArrayList<Goal>();
                for (int type : this.levelConfig.pieceRanks) {
                    counters.add(new Counter(type));
                }

                this.rules =  new Stage(counters, new TimeLimit(this.levelConfig.goalValue * 1000));
                if (levelConfig.pieceRanks[0] == 0) {
                    this.objectiveTexts[0] = "Bring down " + levelConfig.pieceRanks[1] + " berries";
                }
                else {
                    this.objectiveTexts[0] = "Bring down " + levelConfig.pieceRanks[0] + " cherries";
                    // Same wording as case 12, but the limit is counted in seconds.
                    this.objectiveTexts[1] = (levelConfig.pieceRanks[1] == 0 ? "" : levelConfig.pieceRanks[1] + " berries") + " in " + this.levelConfig.goalValue + " seconds!";
                }
                break;
            }
            default:
                // Any unlisted goalType falls back to a points goal limited by moves.
                this.rules = new Stage(new SimpleCounter(this.levelConfig.goalCounts[0]), new CountLimit(this.levelConfig.goalValue));
                this.objectiveTexts[0] = "Get " + this.levelConfig.goalCounts[0] + " points";
                if (this.levelConfig.goalValue > 0) this.objectiveTexts[1] = "in " + this.levelConfig.goalValue + " moves!";
                break;
        }
    }

    /**
     * With roundSize 1, roundCount % roundSize is always 0, so every finished level counts as
     * NextLevel and the logged round is always 0.
     */
    private final int roundSize = 1;
    /**
     * Every robot result line is appended here; the buffer is never cleared in this class.
     */
    private StringBuffer log = new StringBuffer();
    private int roundCount = 0;

    @Override
    public final void update(double delta) {
        // With robotActive set, a robot replays matchedSquares: tap the first, drag through the
        // rest, release the last. After each level it logs a result.
        if (this.robotActive) {
            // The robot only decides its next action while the board is in State.Wait.
            if (this.state == State.Wait) {
                if (this.rules.allGoalsDone()) {
                    // Strict less-than: on the final level the robot ends instead of advancing.
                    if (this.levelIndex < this.game.levels.getLevelCount()) {
                        roundCount++;
                        this.robotState = roundCount % roundSize == 0 ? StateRobot.NextLevel : StateRobot.CurrentLevel;
                    }
                    else {
                        this.robotState = StateRobot.End;
                    }
                }
                else {
                    this.robotState = StateRobot.TouchDown;
                }
            }
            // While a gem is selected, the robot drags unless it is already waiting to release.
            if (this.state == State.SelectedGem && this.robotState != StateRobot.TouchUp) {
                this.robotState = StateRobot.TouchDrag;
            }
        }

        // The action switch runs after super.update, using the robotState chosen above.
        super.update(delta);
        switch (this.robotState) {
            case TouchDown:
                // Reads element 0, so matchedSquares must hold at least one square when TouchDown
                // is chosen.
                this.onSquareTapped(this.matchedSquares.get(0));
                this.robotState = StateRobot.None;
                break;
            case TouchDrag:
                // Every remaining square is dragged through within a single frame, starting from
                // index 1.
                for (int i = 1; i < this.matchedSquares.size(); i++) {
                    this.onSquareDragged(this.matchedSquares.get(i));
                }
                this.robotState = StateRobot.TouchUp;
                break;
            case TouchUp:
                // The release waits until releaseDelay, reduced by delta each frame, falls below
                // zero.
                if (this.releaseDelay < 0.0) {
                    this.onSquareReleased(this.matchedSquares.get(this.matchedSquares.size() - 1));
                    // Left at 0.0, the next release needs one more subtracting frame before the
                    // value drops below zero.
                    this.releaseDelay = 0.0;
                    this.robotState = StateRobot.None;
                }
                else {
                    this.releaseDelay -= delta;
                }
                break;

            case CurrentLevel:
            case NextLevel: {
                StringBuffer buffer = new StringBuffer();
                // A spent limit is logged as NG, otherwise Pass, followed by limit current/total
                // and the goal's current value over goalCounts[0].
                buffer.append("\r\nlevel:").append(this.levelIndex).append(", ").append(this.objectiveTexts[0]).append("\r\n").
                        append("round:").append((roundCount - 1) % roundSize).append("\r\n").
                        append(this.rules.getLimit().isDone() ? "NG" : "Pass").append(", ").
                        append(this.rules.getLimit().getCurrent() + "/" + this.rules.getLimit().getTotal()).append("(").append(this.rules.getGoal().getCurrent() + "/" + this.levelConfig.goalCounts[0]).append(")\r\n");
                this.log.append(buffer);

                // NextLevel first loads the following level; in both cases onPause and reset then
                // restart play on the level now loaded.
                if (this.robotState == StateRobot.NextLevel) {
                    this.nextLevel();
                }
                this.onPause();
                this.reset();
                this.robotState = StateRobot.None;
                break;
            }
            case End:
                // The final entry has no round field and no leading line break, unlike the
                // per-level entries.
                this.log.append("level:").append(this.levelIndex).append(", ").append(this.objectiveTexts[0]).append("\r\n").
                        append(this.rules.getLimit().isDone() ? "NG" : "Pass").append(", ").
                        append(this.rules.getLimit().getCurrent() + "/" + this.rules.getLimit().getTotal()).append("(").append(this.rules.getGoal().getCurrent() + "/" + this.levelConfig.goalCounts[0]).append(")\r\n");
                this.robotState = StateRobot.None;
                // Turning off robotActive stops the robot after the last level.
                this.robotActive = false;
                break;
        }
    }

    @Override
    protected final void finishGame() {
        // Progress, stars, score and events are recorded only for a completed level.
        if (this.rules.allGoalsDone()) {
            // The best score holds the highest completed level index rather than points, and
            // submitLevel is sent only when that index rises.
            if (this.levelIndex > this.getBestScore()) {
                setBestScore(this.levelIndex);
                GameService.submitLevel(this.game.gameServices, this.levelIndex);
            }

            this.game.levels.updateStars(this.levelIndex, this.getStars());
            this.game.levels.updateScore(this.levelIndex, this.rules.getScore());

            // report results
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("level", String.valueOf(this.levelIndex));
            this.game.gameServices.submitEvent("levels", params);

            params = new HashMap<String, String>();
            params.put("stars", String.valueOf(this.getStars()));
            this.game.gameServices.submitEvent("star" + this.levelIndex, params);

            params = new HashMap<String, String>();
            params.put("scores", String.valueOf(this.rules.getScore()));
            this.game.gameServices.submitEvent("score" + this.levelIndex, params);
        }
        // An interstitial is asked for only after levels above 5.
        if (this.levelIndex > 5) {
            // Sends "win" when all goals are done, otherwise "pause".
            this.game.gameServices.showInterstitial(rules.allGoalsDone() ? "win" : "pause");
        }
    }
}
