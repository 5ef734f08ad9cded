package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action bound to a frame whose handler does nothing when fired.
 */
class NoOpAction2 extends AbstractAction {

	final BaseFrame owner;

	NoOpAction2(BaseFrame owner, String s) {
		super(s);
		this.owner = owner;
	}

	// The action to carry out when the associated action event is
	// triggered.
	public void actionPerformed(ActionEvent e) {
	}
}
