package unnamed;

import javax.swing.JPopupMenu;

/**
 * Shows a popup menu where the popup trigger happens on a component.
 */
class ComponentPopupListener extends PopupMenuMouseListener {

	ComponentPopupListener(JPopupMenu menu) {
		super(menu);
	}
}
