/*
 * Builds a GoalSet from either one goal or a list of goals, always with one limit, and exposes the
 * first goal, the first limit and the goal list.
 */
package go.play.matchx.common.core.goals;

import go.play.matchx.common.core.goals.limits.Allowance;

import java.util.List;

/**
 * A GoalSet built from one or more goals and a single limit.
 */
public final class Stage extends GoalSet {

    public Stage(Goal g, Allowance a) {
        goals.add(g);
        super.addLimit(a);
    }

    public Stage(List<Goal> gs, Allowance limit) {
        // Keeps the caller's list object itself, so later changes to that list show up in this
        // stage.
        this.goals = gs;
        super.addLimit(limit);
    }

    public final Goal getGoal() {
        return goals.get(0);
    }

    public final Allowance getLimit() {
        return limits.get(0);
    }

    public final List<Goal> getGoals() {
        return goals;
    }
}
