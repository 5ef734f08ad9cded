package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of a document's model (or of a part of it) and the dispatch of its changes: each
 * change is sent to every registered {@link PayloadListener} as a {@link Binding} of its
 * {@link ChangeType}, the object it concerns, a flag and an optional payload.
 */
public class ChangeSupport {

	private final List<PayloadListener> listeners = new CopyOnWriteArrayList<>();
	private boolean silent;

	public void addListener(PayloadListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(PayloadListener listener) {
		listeners.remove(listener);
	}

	public List<PayloadListener> getListeners() {
		return listeners;
	}

	public boolean hasListeners() {
		return !listeners.isEmpty();
	}

	/** While silent, changes are not sent. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isSilent() {
		return silent;
	}

	/** Sends the change {@code type} of {@code source} to the listeners. */
	public void fire(ChangeType type, Object source, boolean flag, Object payload) {
		if (silent || type == null) {
			return;
		}
		Binding binding = new Binding(type, source, flag, payload);
		for (PayloadListener listener : listeners) {
			listener.onPayload(binding);
		}
	}

	/** Same as {@link #fire(ChangeType, Object, boolean, Object)}. */
	public void fireChange(ChangeType type, Object source, boolean flag, Object payload) {
		fire(type, source, flag, payload);
	}
}
