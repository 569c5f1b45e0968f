package go.play.matchx.common.config;

import java.util.List;

/**
 * A level's entries, taken one step after another.
 */
public final class EntryList {
    private final List<CellChange> entries;
    private int step;

    public EntryList(List<CellChange> entries) {
        this.entries = entries;
    }

    public List<CellChange> getEntries() {
        return entries;
    }

    // back to the first step
    public void reset() {
        // Moves back to step 0 without touching the entries.
        step = 0;
    }

    // moves on by the given number of steps
    public void tick(long steps) {
        // No bound is applied: steps past the end only make isDone true.
        step += steps;
    }

    // true once every step has been taken
    public boolean isDone() {
        // An empty list is done from the start.
        return step >= entries.size();
    }

    public CellChange getCurrentStep() {
        // Call only while isDone is false; past the end, get() throws.
        return entries.get(step);
    }
}
