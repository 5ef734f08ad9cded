package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Turns the tracking of the selection in the comparison window on or off, then refreshes its tree.
 */
class ToggleTrackingAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final MainFrame3 owner;

	ToggleTrackingAction(MainFrame3 owner, String s) {
		super(s);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.setTrackingEnabled(!owner.isTrackingEnabled());
		owner.refreshTree(false);
	}
}
