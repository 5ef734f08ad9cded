package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the typed password while the key button of the password dialog is held down.
 */
class ClickListener extends MouseAdapter {

	final PasswordDialog owner;

	ClickListener(PasswordDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.passwordField.setEchoChar((char) 0);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		owner.passwordField.setEchoChar(owner.echoChar);
	}
}
