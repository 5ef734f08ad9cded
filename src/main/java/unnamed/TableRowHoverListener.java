/*
 * Mouse-motion handler that tracks the row under the pointer in the table's hover row holder and
 * shows the popup only when the pointer moves onto a different row.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableRowHoverListener extends MouseAdapter{
	final ItemTable3 owner;
	TableRowHoverListener(ItemTable3 rowHoverTable) {
		this.owner = rowHoverTable;
	}
	@Override
	public void mouseMoved(MouseEvent e) {
		// rowAtPoint gives -1 when the pointer is off the rows, and that also counts as a change
		// of row.
		int rowAtPoint = this.owner.rowAtPoint(e.getPoint());
		if(this.owner.hoverRow.get() != rowAtPoint) {
			this.owner.hoverRow.set(rowAtPoint);
			this.owner.showPopup(this.owner.hoverRow.get(), e);
		}
		super.mouseMoved(e);
	}
};
