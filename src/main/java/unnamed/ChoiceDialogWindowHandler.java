package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

/**
 * Closing the window of a {@link ChoiceDialog} answers its option pane with {@link JOptionPane#CLOSED_OPTION},
 * instead of hiding the dialog directly.
 */
class ChoiceDialogWindowHandler extends WindowAdapter {
	final ChoiceDialog owner;

	ChoiceDialogWindowHandler(ChoiceDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.getOptionPane().setValue(JOptionPane.CLOSED_OPTION);
	}
}
