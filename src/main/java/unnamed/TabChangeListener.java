package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the help of the selected tab of the schedule window in its behaviour button's tooltip.
 */
class TabChangeListener implements ChangeListener {

	final MainFrame6 owner;

	TabChangeListener(MainFrame6 owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (owner.toggleButton != null) {
			owner.toggleButton.setToolTipText(owner.describeCurrentTab());
		}
	}
}
