/*
 * Calls stop on the owning progress task each time it fires. It does not toggle anything here.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleAction22 extends AbstractAction {

	final ProgressTask owner;

	ToggleAction22(ProgressTask singleTask, String s) {
		super(s);
		this.owner = singleTask;
	}

	public void actionPerformed(ActionEvent e) {
		owner.stop();
	}
}
