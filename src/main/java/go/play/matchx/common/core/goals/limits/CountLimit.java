/*
 * Counts a move allowance down from its total and rebuilds the display text on every change. reset
 * restores the total. A total of -1 marks it unlimited, and then isDone never returns true.
 */
package go.play.matchx.common.core.goals.limits;

/**
 * Limit on a number of moves; a total of -1 means unlimited.
 */
public final class CountLimit implements Allowance {

    private long total;
    private long remaining;
    private String text;

    public CountLimit(long total) {
        this.total = total;
        reset();
    }

    @Override
    public final int spend() {
        // an unlimited limit has nothing to use up
        if (isUnlimited()) return 0;
        // Takes up to 3 at a time. With 5 left, spend returns 3 and leaves 2. With 2 left, it
        // returns 2 and leaves 0. With 0 left, it returns 0 and remaining stays clamped at 0.
        final int used = (int) (Math.min(3, remaining));
        remaining = Math.max(0, remaining - (used > 0 ? used : 1));
        text = String.valueOf(remaining);
        return used;
    }

    @Override
    public final void tick(long amount) {
        remaining -= amount;
        text = String.valueOf(remaining);
    }

    @Override
    public final boolean isUnlimited() {
        return total == -1L;
    }

    @Override
    public final void reset() {
        this.remaining = total;
        this.text = String.valueOf(remaining);
    }

    @Override
    public final boolean isDone() {
        return !isUnlimited() && remaining <= 0;
    }

    @Override
    public final long getCurrent() {
        return remaining;
    }

    @Override
    public final long getTotal() {
        return total;
    }

    @Override
    public final String getText() {
        return text;
    }
}
