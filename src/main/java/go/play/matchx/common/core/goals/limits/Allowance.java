package go.play.matchx.common.core.goals.limits;

import go.play.matchx.common.core.goals.Goal;

/**
 * A Goal that counts down; a total of -1 means unlimited.
 */
public interface Allowance extends Goal {

    /**
     * Each implementation decides how much of what is left one call uses up.
     */
    int spend();        // uses up part of what is left and returns how much of it counted, at most 3

    boolean isUnlimited();
}
