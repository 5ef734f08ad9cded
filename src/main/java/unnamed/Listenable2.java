package unnamed;

import java.util.List;

/**
 * A long search that tells its {@link ProgressListener2}s about its progress and results.
 */
public interface Listenable2 {

	/** The listeners (a list that may be changed). */
	List<ProgressListener2> getListeners();

	default void addListener(ProgressListener2 listener) {
		getListeners().add(listener);
	}

	default void removeListener(ProgressListener2 listener) {
		getListeners().remove(listener);
	}

	default void clearListeners() {
		getListeners().clear();
	}

	/** Tells every listener about the state. */
	default void notifyListeners(StateHolder holder) {
		for (ProgressListener2 listener : getListeners()) {
			listener.update(holder);
		}
	}
}
