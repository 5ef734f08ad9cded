package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

/**
 * Listener for row selection changes in a JTable, forwarded to a {@link VertexTablePanel}
 */
class RowSelectionListener extends SelectionListenerBase {
	/**
	 * the owner
	 */
	final VertexTablePanel owner;

	/**
	 * Calls super
	 *
	 * @param owner the RowSelectionListener's owner
	 * @param target the target object
	 * @param name the name
	 * @param component the UI component
	 */
	RowSelectionListener(VertexTablePanel owner, Object target, String name, Component component) {
		super(target, name, component);
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged
	 * (javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		JTable table = (JTable) component;
		int selectedRow = table.getSelectedRow();
		IndexedItem ie = new IndexedItem(ItemKind2.SELECT_INDEX, null, selectedRow);
		owner.accept(ie);
	}

}
