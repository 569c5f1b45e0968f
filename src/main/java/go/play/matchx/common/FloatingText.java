/*
 * Draws a "+points" label with a shared font at a fixed spot. Each render ages it by the frame
 * time, moves it 40 units up a second on the y-down batch and fades it out. isExpired reports when
 * one second has passed.
 */
package go.play.matchx.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import go.play.matchx.AbstractMainGame;

/**
 * Points won, shown where they were won: the text rises and fades out within a second.
 */
public final class FloatingText {
    private static final float LIFETIME = 1f;
    private final AbstractMainGame game;
    private final BitmapFont font;
    private final String text;
    private final float x;
    private final float y;
    private float age;

    public FloatingText(AbstractMainGame game, BitmapFont font, int points, float x, float y) {
        this.game = game;
        this.font = font;
        this.text = "+" + points;
        this.x = x;
        this.y = y;
    }

    public void render() {
        age += Gdx.graphics.getDeltaTime();
        font.setColor(1, 1, 1, Math.max(0, 1 - age / LIFETIME));
        font.draw(game.getBatch(), text, x, y - 40 * age);
        // The font is shared, so its colour goes back to opaque white.
        font.setColor(1, 1, 1, 1);
    }

    public boolean isExpired() {
        return age >= LIFETIME;
    }
}
