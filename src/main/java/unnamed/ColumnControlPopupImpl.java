/*
 * Provides the column-control popup for a PopupColumnControlButton, backed by one
 * OutsideClickDismisser menu that is created on first request and reused afterwards.
 */
package unnamed;

import javax.swing.JPopupMenu;

import org.jdesktop.swingx.table.ColumnControlButton;

class ColumnControlPopupImpl extends ColumnControlButton.DefaultColumnControlPopup {
    PopupColumnControlButton host;
    OutsideClickDismisser cnt;
    final Host2 owner;

    public ColumnControlPopupImpl(Host2 owner, PopupColumnControlButton host) {
        // The superclass is an inner class, so it must be bound to the host button instance.
        host.super();
        this.owner = owner;
        this.host = host;
    }

    public OutsideClickDismisser getColumnMenu() {
        if (cnt == null) {
            cnt = new OutsideClickDismisser(owner, host);
        }
        return cnt;
    }

    @Override
    public JPopupMenu getPopupMenu() {
        return getColumnMenu();
    }

}
