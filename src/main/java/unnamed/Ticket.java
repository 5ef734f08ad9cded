package unnamed;

/**
 * The work ticket of an item: the items of the item tables are those whose ticket is open.
 */
public class Ticket {

	private final boolean open;

	public Ticket(boolean open) {
		this.open = open;
	}

	public boolean isOpen() {
		return open;
	}
}
