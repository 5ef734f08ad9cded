package unnamed;

/**
 * A window that edits the item of a record chosen in a record search's table, on the record
 * search's store.
 */
class ItemEditDialog extends EntryFrame {

	private static final long serialVersionUID = 1L;

	final MouseAdapterListener owner;

	ItemEditDialog(MouseAdapterListener owner, String title, MainFrame6 context, Document5 store) {
		super(title, context, null);
		this.owner = owner;
		setStore(store);
	}
}
