/*
 * Reads the owner frame's selection-enabled flag, sets it to the opposite value, and then calls
 * refreshTree with false.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleVisibleAction extends AbstractAction {

	final MainFrame3 owner;

	ToggleVisibleAction(MainFrame3 owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		boolean value = owner.isSelectionEnabled();
		owner.setSelectionEnabled(! value);
		owner.refreshTree(false);
	}
}
