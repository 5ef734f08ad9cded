package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The elements marked as taking part in a clash; marking or unmarking an element refreshes its appearance.
 */
public final class ClashMarkers {
	private static final ClashMarkers instance = new ClashMarkers();

	private final Set<Document2> marked = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	private ClashMarkers() {
	}

	public static ClashMarkers getInstance() {
		return instance;
	}

	public void mark(Document2 element) {
		if (element != null && marked.add(element)) {
			element.refreshAppearance();
		}
	}

	public void unmark(Document2 element) {
		if (element != null && marked.remove(element)) {
			element.refreshAppearance();
		}
	}

	/** Whether the element is marked. */
	public boolean isMarked(Document2 element) {
		return marked.contains(element);
	}
}
