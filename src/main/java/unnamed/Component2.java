package unnamed;

import geometry.MutablePoint2i;

import java.util.HashMap;
import java.util.Map;

/**
 * A cell of a render grid: for every store and attribute index, how many times points of the
 * attribute were added to the cell (x) and how many points they were in all (y).
 */
public class Component2 {

	private final HashMap<PersistentMap, Map<Integer, MutablePoint2i>> countMap = new HashMap<>();

	public HashMap<PersistentMap, Map<Integer, MutablePoint2i>> getCountMap() {
		return countMap;
	}

	/** Adds {@code points} points of the attribute {@code index} of the store. */
	public void count(PersistentMap store, int index, int points) {
		MutablePoint2i entry = countMap.computeIfAbsent(store, k -> new HashMap<>()).computeIfAbsent(index,
				k -> new MutablePoint2i());
		entry.x++;
		entry.y += points;
	}

	/** The number of points of the attribute {@code index} in all the stores. */
	public int total(int index) {
		int sum = 0;
		for (Map<Integer, MutablePoint2i> counts : countMap.values()) {
			MutablePoint2i entry = counts.get(index);
			if (entry != null) {
				sum += entry.y;
			}
		}
		return sum;
	}
}
