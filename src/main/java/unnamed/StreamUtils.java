package unnamed;

import java.util.Collection;

/**
 * Helpers for collections.
 */
public final class StreamUtils {

	private StreamUtils() {
	}

	/** Whether {@code collection} is null or holds nothing. */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
