package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the details of the item chosen in the list of an {@link ItemListDialog}.
 */
class SelectionHandler implements ListSelectionListener {
	final ItemListDialog owner;

	SelectionHandler(ItemListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			owner.refreshDetail();
		}
	}
}
