package unnamed;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.ColumnControlButton;
import org.jdesktop.swingx.table.ColumnControlPopup;

class PopupColumnControlButton extends ColumnControlButton {
    private static final long serialVersionUID = 1L;
    final Host2 owner;

    public PopupColumnControlButton(Host2 owner, JXTable table) {
        super(table);
        this.owner = owner;
        popup = new ColumnControlPopupImpl(owner, this);
        setComponentPopupMenu(getComponentPopupMenu());
    }

    @Override
    public ColumnControlPopup getColumnControlPopup() {
        if (popup == null) {
            popup = new ColumnControlPopupImpl(owner, this);
        }
        return popup;
    }

    public ColumnControlPopupImpl getPopup() {
        return (ColumnControlPopupImpl) getColumnControlPopup();
    }

}
