package unnamed;

import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers registered per property key; firing a key hands the new value to the observers of
 * that key.
 */
public class ListenerList {

	private final Map<PropertyKey3, List<Observer>> observers = new ConcurrentHashMap<>();

	public void add(PropertyKey3 key, Observer observer) {
		observers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(observer);
	}

	public void remove(PropertyKey3 key, Observer observer) {
		List<Observer> list = observers.get(key);
		if (list != null) {
			list.remove(observer);
		}
	}

	/** Tells the observers of the key about its new value. */
	public void fire(PropertyKey3 key, Object value) {
		List<Observer> list = observers.get(key);
		if (list != null) {
			for (Observer observer : list) {
				observer.update(null, value);
			}
		}
	}
}
