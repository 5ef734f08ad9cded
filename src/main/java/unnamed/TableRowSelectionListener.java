/*
 * Forwards a JTable's settled row selection to the owner's source, stored as a SELECT_INDEX item
 * carrying the row index.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

class TableRowSelectionListener extends SelectionListenerBase {
	/**
	 * the owner
	 */
	final ItemTable3 owner;

	/** constructor */
	TableRowSelectionListener(ItemTable3 owner, Object target, String name, Component component) {
		super(target, name, component);
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Events arriving mid-gesture, such as during a drag, are skipped so only the final
		// selection is stored.
		if (e.getValueIsAdjusting()) {
			return;
		}

		JTable table = (JTable) component;
		// JTable returns -1 when no row is selected, and that -1 is passed on unchanged.
		int selectedRow = table.getSelectedRow();
		IndexedItem ie = new IndexedItem(ItemKind2.SELECT_INDEX, null, selectedRow);
		owner.source.storeValue(ie);
	}

}
