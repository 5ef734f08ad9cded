package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The callbacks a document tells of each item (a box, a model) added to it, in the order they
 * were registered.
 */
public class ItemRegistry {

	private final List<Consumer<? super Item>> callbacks = new CopyOnWriteArrayList<>();

	/** Registers {@code callback}; it is told of every item added from now on. */
	public void register(Consumer<? super Item> callback) {
		if (callback != null) {
			callbacks.add(callback);
		}
	}

	/** Tells the callbacks that {@code item} was added. */
	public void added(Item item) {
		if (item == null) {
			return;
		}
		for (Consumer<? super Item> callback : callbacks) {
			callback.accept(item);
		}
	}
}
