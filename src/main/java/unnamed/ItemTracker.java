package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Keeps the items added to the workspace, the newest first.
 */
public final class ItemTracker {

	private static final ItemTracker instance = new ItemTracker();

	private final Deque<Object> items = new ArrayDeque<>();

	private ItemTracker() {
	}

	public static ItemTracker getInstance() {
		return instance;
	}

	/** Notes an item added to the workspace. */
	public synchronized void push(Object item) {
		items.push(item);
	}

	/** The items noted, the newest first. */
	public synchronized List<Object> getItems() {
		return new ArrayList<>(items);
	}
}
