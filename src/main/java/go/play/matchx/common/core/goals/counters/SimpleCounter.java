package go.play.matchx.common.core.goals.counters;

/**
 * A Counter whose text shows only the target, not a progress ratio.
 */
public final class SimpleCounter extends Counter {

    public SimpleCounter(long target) {
        super(target);
    }

    // -------------------------------------------------------------------------
    // Override: text = target only
    // -------------------------------------------------------------------------

    @Override
    protected final void updateText() {
        // The text shows only the target, so it stays the same however much the counter moves.
        this.text = String.valueOf(target);
    }
}
