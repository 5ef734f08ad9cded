package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action holding its owner whose handler does nothing, so firing it has no effect.
 */
class NoOpAction3 extends AbstractAction {

	private static final long serialVersionUID = -5290487863856268655L;

	final OwnerHolder owner;

	NoOpAction3(OwnerHolder owner, String s) {
		super(s);
		this.owner = owner;
	}

	// The action to carry out when the associated action event is
	// triggered.
	public void actionPerformed(ActionEvent e) {
	}
}
