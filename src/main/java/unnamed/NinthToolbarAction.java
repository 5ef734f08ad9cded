package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Switches the planning window between its normal and its alternate mode, then shows it again.
 */
class NinthToolbarAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final MainFrame6 owner;
	private final MainFrame6 target;

	NinthToolbarAction(MainFrame6 owner, String name, MainFrame6 target) {
		super(name);
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.controller.setAlternateMode(!owner.controller.isAlternateMode());
		target.repaint();
	}
}
