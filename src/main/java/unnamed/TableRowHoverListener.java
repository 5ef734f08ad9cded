package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Reports a hover only when the pointer enters a new row.
 */
class TableRowHoverListener extends MouseAdapter{
	final RowHoverOwner owner;
	TableRowHoverListener(RowHoverOwner rowHoverTable) {
		this.owner = rowHoverTable;
	}
	public void mouseMoved(MouseEvent e) {
		// Off any row this is -1, which also counts as a change.
		int rowAtPoint = this.owner.rowAtPoint(e.getPoint());
		if(this.owner.hoveredRow.get() != rowAtPoint) {
			this.owner.hoveredRow.set(rowAtPoint);
			this.owner.onRowHovered(this.owner.hoveredRow.get(), e);
		}
		super.mouseMoved(e);
	}
};
