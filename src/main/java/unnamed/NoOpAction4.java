package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action holding its owner whose handler does nothing when fired.
 */
class NoOpAction4 extends AbstractAction {


	private static final long serialVersionUID = 1L;

	final OwnerHolder owner;

	NoOpAction4(OwnerHolder owner, String s) {
		super(s);
		this.owner = owner;
	}

	// The action to carry out when the associated action event is
	// triggered.
	public void actionPerformed(ActionEvent e) {
	}
}
