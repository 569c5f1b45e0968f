package go.play.lib.util.random;

import com.badlogic.gdx.math.MathUtils;

public final class RandomUtil {
	private RandomUtil() {
	}

	// a random index from 0 to n - 1
	public static int nextInt(int n) {
		// Uses libGDX's shared generator; n must be above 0, or nextInt throws.
		return MathUtils.random.nextInt(n);
	}
}
