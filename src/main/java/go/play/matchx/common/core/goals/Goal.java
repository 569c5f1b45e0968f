package go.play.matchx.common.core.goals;

/**
 * A tracked value with a total. Goals count up towards their target,
 * limits count down from their allowance.
 */
public interface Goal {

    // changes the current value by the given amount
    void tick(long delta);

    // back to the starting value
    void reset();

    // true when this Goal has run to its end
    boolean isDone();

    // current value
    long getCurrent();

    // value the Goal was created with
    long getTotal();

    // cached text for display
    String getText();
}
