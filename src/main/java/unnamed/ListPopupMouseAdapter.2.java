package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Mouse adapter for the list's context popup and double-click action.
class ListPopupMouseAdapter extends MouseAdapter {
    final ItemListDialog owner;

    ListPopupMouseAdapter(ItemListDialog owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            owner.applySelection();
            owner.refreshDetail();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!e.isPopupTrigger()) return;

        e.consume();
        int idx = owner.list.locationToIndex(e.getPoint());
        owner.list.setSelectedIndex(idx);
        owner.showContextMenu(e);
    }
}
