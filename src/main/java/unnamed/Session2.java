package unnamed;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import filter.Workspace;

/**
 * A session of work on a group of items: the workspace it belongs to, the root of the items,
 * the item and the document being worked on, and the listeners told when the work is done. The
 * key of the session made current last is kept for all to read.
 */
public class Session2 {

	/** Told about the work of a session. */
	public interface Listener {
		/** The work of the session is done. */
		void onDone();
	}

	private static volatile String currentKey;

	private final String key;
	private final Workspace workspace;
	private final Item6 root;
	private Item6 item;
	private Document2 document;
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	public Session2(String key, Workspace workspace, Item6 root) {
		this.key = Objects.requireNonNull(key);
		this.workspace = workspace;
		this.root = root;
		this.item = root;
	}

	/** The key of the session made current last, or null. */
	public static String currentKey() {
		return currentKey;
	}

	/** Makes this session the current one. */
	public void makeCurrent() {
		currentKey = key;
	}

	public String getKey() {
		return key;
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	public Item6 getRoot() {
		return root;
	}

	public Item6 getItem() {
		return item;
	}

	public void setItem(Item6 item) {
		this.item = item;
	}

	public Document2 getDocument() {
		return document;
	}

	public void setDocument(Document2 document) {
		this.document = document;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/** Hands every listener to the action. */
	public void notifyListeners(Consumer<Listener> action) {
		for (Listener listener : listeners) {
			action.accept(listener);
		}
	}
}
