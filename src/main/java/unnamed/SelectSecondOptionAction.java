package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Pauses the timeline, then leaves only the second button selected.
 */
class SelectSecondOptionAction extends AbstractAction {


	final TimerDialog owner;

	SelectSecondOptionAction(TimerDialog dialog, String s) {
		super(s);
		this.owner = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		this.owner.controller.pause();
		this.owner.secondButton.setSelected(true);
		this.owner.firstButton.setSelected(false);
	}
}
