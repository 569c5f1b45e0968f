/*
 * What a HitBox runs when a touch lands inside its bounds.
 */
package go.play.engine.ui.widget;

public interface ButtonListener {
    void onClick();
}
