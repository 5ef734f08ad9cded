/*
 * Asks the owning canvas to run ensureState when fired. Nothing else happens here.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RunAction extends AbstractAction {

	final Canvas3D2 owner;

	RunAction(Canvas3D2 owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.ensureState();
	}
}
