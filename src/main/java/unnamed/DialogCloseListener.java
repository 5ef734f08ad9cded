package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the password dialog cancels it: the typed password is dropped.
 */
class DialogCloseListener extends WindowAdapter {

	final PasswordDialog owner;

	DialogCloseListener(PasswordDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.passwordField.setText("");
		owner.closeDialog();
	}
}
