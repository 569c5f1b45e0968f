package go.play.matchx.helper;

/**
 * Positions along a move of delta from start that takes duration; past the duration the move has
 * ended.
 */
public final class Animation {
    private Animation() {
    }

    // speeds up, as a piece falls
    public static float interpolate(double time, float start, float delta, double duration) {
        float t = (float) Math.min(1, time / duration);
        // Ease-in. At half the duration the move has covered a quarter of delta; past the duration
        // it stays at start + delta.
        return start + delta * t * t;
    }

    // slows down towards the end
    public static float interpolateOut(double time, float start, float delta, double duration) {
        float t = (float) Math.min(1, time / duration);
        // Ease-out. At half the duration the move has covered three quarters of delta; it also
        // ends at start + delta.
        return start + delta * t * (2 - t);
    }
}
