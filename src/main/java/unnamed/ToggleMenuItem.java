/*
 * Check-box menu item that mirrors a CheckItem. It reads the item's text and checked state when
 * built and after each left single press. That press passes the inverted condition to onChange
 * rather than letting Swing toggle the box.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;

class ToggleMenuItem extends JCheckBoxMenuItem {
	
	final CheckItem m;
	ToggleMenuItem(CheckItem m) {
		
		super();
		this.m = m;
		refresh();
	}
	private void refresh() {
		setText(m.getText());
		setSelected(m.isConditionMet());
	}
	@Override
	protected void processMouseEvent(MouseEvent e) {
		boolean p=ActionMenuEntry.isNotInitialized();
		
		
		if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1) {
			boolean b = !m.isConditionMet();
			
			if(m.onChange!=null) { // Propagate changes to underlying model
				m.onChange.accept(b);
			}
			// Reads the model again, so with no onChange the checkmark stays unchanged.
			refresh();
			if(!p)return;
		}
		// Mouse releases are not passed on to the default handling.
		if (e.getID() != MouseEvent.MOUSE_RELEASED) {
			super.processMouseEvent(e);
		}
	}
	
	
}//.ToggleMenuItem
