package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Reloads every item of the detection window.
 */
class ReloadAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final MainFrame4 owner;

	ReloadAction(MainFrame4 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.forEachItem(owner::reloadItem);
	}
}
