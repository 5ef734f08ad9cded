package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Plays the timeline, then makes the first button the only one of the pair selected.
 */
class SelectFirstOptionAction extends AbstractAction {

	final TimerDialog owner;

	SelectFirstOptionAction(TimerDialog dialog, String s) {
		super(s);
		this.owner = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		this.owner.controller.play();
		this.owner.firstButton.setSelected(true);
		this.owner.secondButton.setSelected(false);
	}
}
