/*
 * Sets the owning panel's cancelled field to true. Nothing in this class sets it back.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SetFlagAction extends AbstractAction {

	final ProgressPanel owner;


	SetFlagAction(ProgressPanel owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.cancelled = true;
	}

}
