/*
 * Calls stop on the owning batch task each time it fires. It does not toggle anything here.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleAction extends AbstractAction {

	final BatchTask owner;

	ToggleAction(BatchTask batchTask, String s) {
		super(s);
		this.owner = batchTask;
	}

	public void actionPerformed(ActionEvent e) {
		owner.stop();
	}
}
