package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the elements a hit test found, in the order they were found.
 */
public final class HitCollector {
	private final List<Object> hits = new ArrayList<>();

	private HitCollector() {
	}

	public static HitCollector create() {
		return new HitCollector();
	}

	public void add(Object hit) {
		hits.add(hit);
	}

	public boolean hasAny() {
		return !hits.isEmpty();
	}

	/** Whether one of the hits is of the given type. */
	public boolean contains(Class<?> type) {
		return first(type) != null;
	}

	/** The first hit of the given type, or null. */
	public <T> T first(Class<T> type) {
		for (Object hit : hits) {
			if (type.isInstance(hit)) {
				return type.cast(hit);
			}
		}
		return null;
	}
}
