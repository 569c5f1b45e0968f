package go.play.engine.ui.widget;

import com.badlogic.gdx.math.Rectangle;

/**
 * A touch area in world coordinates, with the listener a touch inside it calls.
 */
public class HitBox {
    public final Rectangle bounds;
    public ButtonListener listener;

    public HitBox(Rectangle bounds) {
        this.bounds = bounds;
    }

    public boolean contains(int x, int y) {
        return bounds.contains(x, y);
    }

    // calls the listener when the point is inside; true when it was
    public boolean handleTouch(int x, int y) {
        if (!contains(x, y)) return false;
        // The listener starts null and must be set before a touch lands inside the bounds.
        listener.onClick();
        return true;
    }
}
