package unnamed;

/**
 * The state of an item as the trees show it: the item's state number ({@link Item2#setState(int, boolean)}); any
 * state but 0, the plain one, marks the item.
 */
public final class ItemState {

	private final int value;

	public ItemState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** Whether the item is marked (its state is not the plain one). */
	public boolean isMarked() {
		return value != 0;
	}
}
