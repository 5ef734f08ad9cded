package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered set of picked points, drawn by the point overlays.
 */
public class PointSet {

	private final List<PickState> items = new ArrayList<>();

	public synchronized void add(PickState state) {
		if (state != null) {
			items.add(state);
		}
	}

	public synchronized void remove(PickState state) {
		items.remove(state);
	}

	public synchronized void clear() {
		items.clear();
	}

	public synchronized int itemCount() {
		return items.size();
	}

	public synchronized PickState getItem(int index) {
		return items.get(index);
	}

	public synchronized List<PickState> getItems() {
		return Collections.unmodifiableList(new ArrayList<>(items));
	}
}
