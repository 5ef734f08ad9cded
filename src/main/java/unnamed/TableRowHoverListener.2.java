package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Mouse listener applying hover row state to the table.
class TableRowHoverListener extends MouseAdapter {
    final ItemTable3 owner;

    TableRowHoverListener(ItemTable3 owner) {
        this.owner = owner;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        final int row = owner.rowAtPoint(e.getPoint());
        if (owner.hoverRow.get() != row) {
            owner.hoverRow.set(row);
            owner.showPopup(owner.hoverRow.get(), e);
        }
        super.mouseMoved(e);
    }
}
