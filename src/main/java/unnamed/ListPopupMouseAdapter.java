/*
 * Mouse handler for the item list dialog: a double click applies the selection and refreshes the
 * detail view, and a popup trigger selects the row under the pointer, then opens the context menu.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ListPopupMouseAdapter extends MouseAdapter {
	final ItemListDialog owner;

	ListPopupMouseAdapter(ItemListDialog owner) {
		this.owner = owner;
	}
	@Override
	public void mouseClicked(MouseEvent me) {
		if (me.getClickCount() == 2) {
			this.owner.applySelection();
			this.owner.refreshDetail();
		}
	}
	@Override
	public void mousePressed(MouseEvent me) {
		mouseReleased(me);
	}
	@Override
	public void mouseReleased(MouseEvent me) {
		// Checked on press and on release, since platforms differ in which one triggers popups.
		if (!me.isPopupTrigger()) {
			return;
		}
		// Consumed so later listeners do not act on the same popup gesture.
		me.consume();
		Point p = me.getPoint();
		// locationToIndex returns the nearest row, not only a row that contains the point.
		int idx = this.owner.list.locationToIndex(p);
		this.owner.list.setSelectedIndex(idx);

		this.owner.showContextMenu(me);

	}
};
