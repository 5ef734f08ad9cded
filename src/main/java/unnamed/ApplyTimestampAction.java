package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyTimestampAction extends AbstractAction {

	final TimerDialog owner;

	ApplyTimestampAction(TimerDialog owner, String s) {
		super(s);
		this.owner = owner;
	}

	// Writes the date chosen in the dialog back to the controller.
	public void actionPerformed(ActionEvent e) {
		// The dialog starts from the controller's current calendar time; the 2 is passed through
		// as given.
		DateTimeDialog dt = new DateTimeDialog(
				2,
				owner.controller.getCalendar().getTime());
		// Whatever date the dialog returns replaces the time, and both option buttons are then
		// deselected.
		owner.controller.setTime(dt.getDate());
		owner.secondButton.setSelected(false);
		owner.firstButton.setSelected(false);
	}
}
