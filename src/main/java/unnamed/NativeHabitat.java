package unnamed;

import java.util.Arrays;

/**
 * Helpers for the lists of handler types of a platform.
 */
public final class NativeHabitat {

	private NativeHabitat() {
	}

	/** The types with the type added at the end, unless it is among them already. */
	public static Class<?>[] withType(Class<?>[] types, Class<?> type) {
		if (types == null) {
			return new Class<?>[] { type };
		}
		for (Class<?> existing : types) {
			if (existing == type) {
				return types;
			}
		}
		Class<?>[] result = Arrays.copyOf(types, types.length + 1);
		result[types.length] = type;
		return result;
	}
}
