package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Gives the focus to the option pane of a {@link ChoiceDialog} when the dialog is shown.
 */
class ChoiceDialogComponentHandler extends ComponentAdapter {
	final ChoiceDialog owner;

	ChoiceDialogComponentHandler(ChoiceDialog owner) {
		this.owner = owner;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		owner.getOptionPane().requestFocusInWindow();
	}
}
