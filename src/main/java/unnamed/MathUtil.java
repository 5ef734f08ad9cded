package unnamed;

import java.util.List;

/**
 * Small numeric helpers.
 */
public final class MathUtil {

	private MathUtil() {
	}

	public static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	/** The value between {@code a} ({@code t} = 0) and {@code b} ({@code t} = 1). */
	public static double lerp(double a, double b, double t) {
		return a + (b - a) * t;
	}

	@SafeVarargs
	public static <T> List<T> asList(T... items) {
		return CollectionUtil.listOf(items);
	}
}
