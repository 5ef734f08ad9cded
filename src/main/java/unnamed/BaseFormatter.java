package unnamed;

/**
 * A node of the column trees that formats the label of an item from an input.
 */
public abstract class BaseFormatter implements MenuProvider {

	private final Input input;
	private Item2 item;

	protected BaseFormatter(Input input) {
		this.input = input;
	}

	public Input getInput() {
		return input;
	}

	/**
	 * @return the item whose label is formatted
	 */
	public Item2 getItem() {
		return item;
	}

	public void setItem(Item2 item) {
		this.item = item;
	}
}
