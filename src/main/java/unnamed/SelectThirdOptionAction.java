package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Calls the controller's third selection, then selects the fourth button and deselects the fifth.
 */
class SelectThirdOptionAction extends AbstractAction {

	final TimerDialog owner;

	SelectThirdOptionAction(TimerDialog dialog, String s) {
		super(s);
		this.owner = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		owner.controller.selectThird();
		owner.fourthButton.setSelected(true);
		owner.fifthButton.setSelected(false);
	}
}
