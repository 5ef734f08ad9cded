package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An editor of a document: the document it edits, and the events it fires about its items.
 */
public interface Editor {

	/** The events of an editor and their listeners. */
	class Events {
		/** Receives the events of an editor. */
		public interface Listener {
			void onItemEvent(ItemEvent event, Editor source, boolean undoable, Object item);
		}

		private final List<Listener> listeners = new CopyOnWriteArrayList<>();

		public void addListener(Listener listener) {
			if (listener != null) {
				listeners.add(listener);
			}
		}

		public void removeListener(Listener listener) {
			listeners.remove(listener);
		}

		/** Tells the listeners about an event of an item. */
		public void fire(ItemEvent event, Editor source, boolean undoable, Object item) {
			for (Listener listener : listeners) {
				listener.onItemEvent(event, source, undoable, item);
			}
		}
	}

	/** The document edited. */
	Document3 getDocument();

	/** The events of the editor. */
	Events getEvents();
}
