package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Sets the timeline to play backward, then selects the fourth button and deselects the fifth.
 */
class SelectThirdOptionAction extends AbstractAction {

	final TimerDialog owner;

	SelectThirdOptionAction(TimerDialog dialog, String s) {
		super(s);
		this.owner = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		owner.controller.setBackward();
		owner.fourthButton.setSelected(true);
		owner.fifthButton.setSelected(false);
	}
}
