/*
 * Lets the tween engine animate a libGDX Sprite by a numeric tween type. getValues copies the
 * sprite's current position, scale, rotation or alpha into the engine's buffer and returns how
 * many slots it filled. setValues writes the interpolated values back through the Sprite setters.
 */
package go.play.matchx.helper;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Tween types on a Sprite: 1 position x/y, 3 scale x/y, 4 rotation, 5 alpha.
 */
public final class SpriteAccessor implements TweenAccessor<Sprite> {
    @Override
    public int getValues(Sprite target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case 1:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                // The returned count is how many buffer slots the engine interpolates: 2 for the
                // x/y pairs, 1 for rotation and alpha.
                return 2;
            case 3:
                returnValues[0] = target.getScaleX();
                returnValues[1] = target.getScaleY();
                return 2;
            case 4:
                returnValues[0] = target.getRotation();
                return 1;
            case 5:
                returnValues[0] = target.getColor().a;
                return 1;
            default:
                // Only types 1, 3, 4 and 5 are handled; any other number throws here and in
                // setValues.
                throw new IllegalArgumentException("tween type " + tweenType);
        }
    }

    @Override
    public void setValues(Sprite target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case 1:
                target.setPosition(newValues[0], newValues[1]);
                break;
            case 3:
                target.setScale(newValues[0], newValues[1]);
                break;
            case 4:
                target.setRotation(newValues[0]);
                break;
            case 5:
                target.setAlpha(newValues[0]);
                break;
            default:
                throw new IllegalArgumentException("tween type " + tweenType);
        }
    }
}
