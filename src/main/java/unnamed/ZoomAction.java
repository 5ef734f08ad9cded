package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the selected item of the detection window again in its views.
 */
class ZoomAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final MainFrame4 owner;

	ZoomAction(MainFrame4 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.refreshViews();
	}
}
