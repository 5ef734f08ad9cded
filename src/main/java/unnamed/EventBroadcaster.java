/*
 * Holds Runnable listeners and runs them in the order they were added whenever runAll is called.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBroadcaster implements Listenable {

	private final List<Runnable> listeners;

	public EventBroadcaster() {
		// Copy-on-write list: runAll iterates a snapshot, so listeners added or removed during a
		// run only take part from the next call onwards.
		listeners = new CopyOnWriteArrayList<>();
	}

	@Override
	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	public void runAll() {
		for (Runnable listener : listeners) {
			listener.run();
		}
	}
}
