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

    protected long height;
    protected long climb;
    protected String text;

    public Counter(long height) {
        // The target is stored before reset(), because reset() calls updateText(), which reads it.
        // A subclass override of updateText() also runs from here.
        this.climb = height;
        reset();
    }

    @Override
    public final void tick(long delta) {
        height += delta;
        updateText();
    }

    @Override
    public final void reset() {
        this.height = 0;
        updateText();
    }

    @Override
    public final boolean isDone() {
        // Current may go past the target; anything at or above it counts as done.
        return height >= climb;
    }

    @Override
    public final long getCurrent() {
        return height;
    }

    @Override
    public final long getTotal() {
        return climb;
    }

    @Override
    public final String getText() {
        return text;
    }

    protected void updateText() {
        this.text = height + "/" + climb;
    }

    // fraction (0-1) of the target reached, used by UI
    public final float getProgress() {
        // The result is capped at 1 once the target is passed. With a target of 0 and current 0,
        // this divides 0 by 0 and gives NaN.
        return height <= climb
                ? (1f * height) / climb
                : 1;
    }
}
