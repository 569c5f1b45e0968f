package go.play.matchx.common.core.goals;

import go.play.matchx.common.core.goals.counters.SimpleCounter;
import go.play.matchx.common.core.goals.limits.Allowance;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered goals and limits, plus a running total of the values passed to tick().
 */
public class GoalSet {
    List<Goal> goals = new ArrayList<>();
    List<Allowance> limits = new ArrayList<>();
    private long score = 0;
    private String scoreText = String.valueOf(score);

    // adds to the running total; only SimpleCounter goals follow it
    public final void tick(int delta) {
        // Every delta, including negative ones, goes into the running total before any goal sees
        // it.
        score += delta;
        scoreText = String.valueOf(score);
        // Only SimpleCounter goals receive the tick; other goals move only through applyProgress.
        for (Goal g : goals)
            if (g instanceof SimpleCounter) g.tick(delta);
    }

    public final void addLimit(Allowance a) {
        limits.add(a);
    }

    // one entry per goal, in goal order; only positive entries are applied
    public final void applyProgress(long[] progress) {
        // The array must have at least as many entries as there are goals, or this throws; extra
        // entries are ignored.
        for (int i = 0; i < goals.size(); i++)
            if (progress[i] > 0)
                goals.get(i).tick(progress[i]);
    }

    public final void reset() {
        // Both goals and limits go back to their starting values, and score is cleared along
        // with its text.
        for (Goal g : goals) g.reset();
        for (Allowance a : limits) a.reset();
        score = 0;
        scoreText = String.valueOf(score);
    }

    public final boolean allGoalsDone() {
        for (Goal g : goals) if (!g.isDone()) return false;
        return true;
    }

    /**
     * With no limits added this is always false.
     */
    public final boolean anyLimitReached() {
        for (Allowance l : limits) if (l.isDone()) return true;
        return false;
    }

    public final long getScore() {
        return score;
    }

    public final String getScoreText() {
        return scoreText;
    }
}
