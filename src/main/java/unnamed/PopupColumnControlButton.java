/*
 * SwingX column control button that installs a popup bound to its owner at construction, and
 * creates a new one in getColumnControlPopup whenever the field is null, so getPopup can hand
 * callers that custom popup type.
 */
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
		this.popup = new ColumnControlPopupImpl(this.owner, this);

		this.setComponentPopupMenu(this.getComponentPopupMenu());
	}

	@Override
	public ColumnControlPopup getColumnControlPopup() {
		if (this.popup == null) {
			// Lazy creation covers any call made while the field is still null.
			this.popup = new ColumnControlPopupImpl(this.owner, this);
		}

		return this.popup;
	}
    
	public ColumnControlPopupImpl getPopup() {
		// The cast relies on the popup field only ever holding a ColumnControlPopupImpl.
		return (ColumnControlPopupImpl) this.getColumnControlPopup();
	}
}
