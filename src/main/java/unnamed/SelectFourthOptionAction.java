package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Sets the timeline to play forward, then selects the fifth button and deselects the fourth.
 */
class SelectFourthOptionAction extends AbstractAction {

	final TimerDialog owner;

	SelectFourthOptionAction(TimerDialog dialog, String s) {
		super(s);
		this.owner = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		this.owner.controller.setForward();
		this.owner.fifthButton.setSelected(true);
		this.owner.fourthButton.setSelected(false);
	}
}
