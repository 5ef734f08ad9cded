package unnamed;

import java.util.EventListener;

/**
 * Hears the events of a task chain ({@link TaskChain#fireEvent}): its state, the task that runs
 * and its progress, in the event's properties.
 */
public interface ErrorListener extends EventListener {

	/** A task of the chain changed its state. */
	void describe(VersionInfo2 event);
}
