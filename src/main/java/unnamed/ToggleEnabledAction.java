/*
 * Reads the owner frame's parent-enabled flag, sets it to the opposite value, and then calls
 * refreshTree with false.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleEnabledAction extends AbstractAction {

	final MainFrame3 owner;

	ToggleEnabledAction(MainFrame3 owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		boolean value = owner.isParentEnabled();
		owner.setParentEnabled(! value);
		owner.refreshTree(false);
	}
}
