package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The documents the schedule window saves its items to: the documents registered, the first of
 * them the target, and the items saved to each.
 */
public final class DocumentStore {

	private static final DocumentStore instance = new DocumentStore();

	private final Map<Document2, List<Object>> saved = new LinkedHashMap<>();
	private Document2 target;

	private DocumentStore() {
	}

	public static DocumentStore getInstance() {
		return instance;
	}

	/** Registers a document; the first one registered is the target. */
	public synchronized void register(Document2 document) {
		saved.putIfAbsent(document, new ArrayList<>());
		if (target == null) {
			target = document;
		}
	}

	/** The document items are saved to, or null before one is registered. */
	public synchronized Document2 getTarget() {
		return target;
	}

	public synchronized void save(Item2 item, Document2 document, Object options) {
		saved.computeIfAbsent(document, d -> new ArrayList<>()).add(item);
	}

	public synchronized void save(Item3 item, Document2 document, Object options) {
		saved.computeIfAbsent(document, d -> new ArrayList<>()).add(item);
	}

	/** Saves an item to the target document, for the window ({@code owner}) that saves it. */
	public synchronized void save(Item2 item, Object owner) {
		save(item, target, owner);
	}

	public synchronized void save(Item3 item, Object owner) {
		save(item, target, owner);
	}

	/** Saves a document of accounts to the target document, for the window that saves it. */
	public synchronized void save(AccountDocument document, Object owner) {
		saved.computeIfAbsent(target, d -> new ArrayList<>()).add(document);
	}
}
