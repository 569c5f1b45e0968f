/*
 * Drives Stage with goal counters and with move or time limits. A Stage pairs one goal, or a list
 * of goals, with a limit. tick feeds the running score and applyProgress feeds counts to the goals
 * in list order. allGoalsDone and anyLimitReached report the outcome, and goals and the limit can
 * also be ticked directly.
 */
package go.play.matchx.common.core.goals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

import go.play.matchx.common.core.goals.counters.Counter;
import go.play.matchx.common.core.goals.counters.SimpleCounter;
import go.play.matchx.common.core.goals.counters.SlotCounter;
import go.play.matchx.common.core.goals.limits.CountLimit;
import go.play.matchx.common.core.goals.limits.TimeLimit;

public class GoalsTest {
    @Test
    public void scoreGoalFollowsTheRunningScore() {
        Stage stage = new Stage(new SimpleCounter(100), new CountLimit(3));
        // A SimpleCounter follows the stage score, so 60 scored is also its current value; its
        // text shows the target, 100.
        stage.tick(60);
        assertEquals(60, stage.getScore());
        assertEquals("60", stage.getScoreText());
        assertEquals(60, stage.getGoal().getCurrent());
        assertEquals("100", stage.getGoal().getText());
        assertFalse(stage.allGoalsDone());
        // 60 + 40 reaches the target of 100 exactly, which counts as done.
        stage.tick(40);
        assertTrue(stage.allGoalsDone());
        stage.reset();
        assertEquals(0, stage.getScore());
        assertFalse(stage.allGoalsDone());
    }

    @Test
    public void siltAndCollectGoalsMoveOnlyByTheirOwnCounts() {
        Stage silt = new Stage(Arrays.<Goal>asList(new SlotCounter(2)), new CountLimit(10));
        // Score ticks never move a SlotCounter; only ticking the goal itself does, and its text
        // shows current/target.
        silt.tick(500);
        assertEquals(0, silt.getGoal().getCurrent());
        silt.getGoal().tick(1);
        assertEquals("1/2", silt.getGoal().getText());
        silt.getGoal().tick(1);
        assertTrue(silt.allGoalsDone());

        Stage collect = new Stage(Arrays.<Goal>asList(new Counter(2), new Counter(1), new Counter(0)), new TimeLimit(60000));
        // Progress goes to goals by position and adds up across calls. {1,0,0} then {1,1,0} gives
        // 2 of 2, 1 of 1 and 0 of 0, and a target of zero counts as done from the start.
        collect.applyProgress(new long[]{1, 0, 0});
        assertEquals(0.5f, ((Counter) collect.getGoal()).getProgress(), 0);
        assertFalse(collect.allGoalsDone());
        collect.applyProgress(new long[]{1, 1, 0});
        assertTrue(collect.allGoalsDone());
    }

    @Test
    public void moveLimitIsSpentAndEnds() {
        Stage stage = new Stage(new SimpleCounter(100), new CountLimit(5));
        stage.getLimit().tick(1);
        assertEquals("4", stage.getLimit().getText());
        assertFalse(stage.anyLimitReached());
        // With 4 moves left, spend returns 3 and leaves 1; from 1 it returns 1 and leaves 0; from
        // 0 it returns 0.
        assertEquals(3, stage.getLimit().spend());
        assertEquals(1, stage.getLimit().spend());
        assertEquals(0, stage.getLimit().getCurrent());
        assertTrue(stage.anyLimitReached());
        assertEquals(0, stage.getLimit().spend());
        assertEquals(0, stage.getLimit().getCurrent());

        // A negative count means no limit, so ticks never make it done.
        CountLimit unlimited = new CountLimit(-1);
        unlimited.tick(10);
        assertTrue(unlimited.isUnlimited());
        assertFalse(unlimited.isDone());
    }

    @Test
    public void timeLimitRunsInMillisecondsAndShowsMinutes() {
        TimeLimit limit = new TimeLimit(125500);
        // 125500 ms shows as 2:05 because seconds round down. After 400 ms, 125100 still shows
        // 2:05; after another 600, 124500 shows 2:04.
        assertEquals("2:05", limit.getText());
        limit.tick(400);
        assertEquals("2:05", limit.getText());
        limit.tick(600);
        assertEquals("2:04", limit.getText());
        // spend returns 3 and drops the clock from 2:04 to 1:58, which the final tick of 118500 ms
        // then runs out.
        assertEquals(3, limit.spend());
        assertEquals("1:58", limit.getText());
        limit.tick(118500);
        assertTrue(limit.isDone());
        assertEquals("0:00", limit.getText());
    }
}
