package go.play.matchx.common.core.goals.counters;

/**
 * A Counter of silt squares: one tick for each silt square cleared.
 */
public final class SlotCounter extends Counter {

    public SlotCounter(long slots) {
        // The count passed on is the number of silt squares to clear.
        super(slots);
    }
}
