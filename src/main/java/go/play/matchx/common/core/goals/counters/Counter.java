package go.play.matchx.common.core.goals.counters;

import go.play.matchx.common.core.goals.Goal;

/**
 * Goal that counts up towards a target, shown as "current/target".
 * Subclasses that need a different format override updateText().
 */
public class Counter implements Goal {

    // -------------------------------------------------------------------------
    // Counter fields
    // -------------------------------------------------------------------------

    protected long current;
    protected long target;
    protected String text;

    public Counter(long target) {
        // The target is stored before reset(), because reset() calls updateText(), which reads it.
        // A subclass override of updateText() also runs from here.
        this.target = target;
        reset();
    }

    @Override
    public final void tick(long delta) {
        current += delta;
        updateText();
    }

    @Override
    public final void reset() {
        this.current = 0;
        updateText();
    }

    @Override
    public final boolean isDone() {
        // Current may go past the target; anything at or above it counts as done.
        return current >= target;
    }

    @Override
    public final long getCurrent() {
        return current;
    }

    @Override
    public final long getTotal() {
        return target;
    }

    @Override
    public final String getText() {
        return text;
    }

    protected void updateText() {
        this.text = current + "/" + target;
    }

    // fraction (0-1) of the target reached, used by UI
    public final float getProgress() {
        // The result is capped at 1 once the target is passed. With a target of 0 and current 0,
        // this divides 0 by 0 and gives NaN.
        return current <= target
                ? (1f * current) / target
                : 1;
    }
}
