package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Stops the timeline and deselects both buttons so the view matches.
 */
class ClearOptionsAction extends AbstractAction {

	final TimerDialog owner;

	ClearOptionsAction(TimerDialog owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		owner.controller.stop();
		owner.secondButton.setSelected(false);
		owner.firstButton.setSelected(false);
	}
}
