package unnamed;

import java.util.EventListener;

/**
 * Told about the changes of the groups of a data set that need no reload, which are sent through
 * {@link DelegatingEntry#dispatch(ChangeObserver)}.
 */
public interface ChangeListener4 extends EventListener {

	/** A change that needs no reload of what shows the groups. */
	void handleSilent(ChangeObserver change);

	/** Any change of the groups: the silent ones go to {@link #handleSilent(ChangeObserver)}. */
	default void handle(ChangeObserver change) {
		if (change != null && change.isSilent()) {
			handleSilent(change);
		}
	}
}
