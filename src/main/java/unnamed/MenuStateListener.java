/*
 * Keeps a checkbox menu item in step with a ClBuffer source by copying its selected and enabled
 * states, text, icon, tooltip and visibility each time the popup is about to show; hiding and
 * cancelling do nothing.
 */
package unnamed;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class MenuStateListener implements PopupMenuListener {
	final ClBuffer source;
	MenuStateListener(ClBuffer source, JCheckBoxMenuItem item) {
		this.source = source;
		this.item = item;
	}

	private final JCheckBoxMenuItem item;

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// The copy happens just before display, so changes made to the source while the menu is
		// closed appear the next time it opens.
		item.setSelected(source.isSelected());
		item.setEnabled(source.isEnabled());
		item.setText(source.getText());
		item.setIcon(source.getIcon());
		item.setToolTipText(source.getToolTip());
		item.setVisible(source.isVisible());
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

}
