/*
 * Stops the owning progress task when fired, leaving everything about stopping to its stop method.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class StopTaskAction extends AbstractAction {

	final ProgressTask owner;

	StopTaskAction(ProgressTask owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.stop();
	}
}
