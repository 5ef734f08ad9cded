package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Brings the import dialog's options up to date after each key typed in its path field.
 */
class UpdateKeyListener extends KeyAdapter {
	final FormatRegistry owner;

	UpdateKeyListener(FormatRegistry owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent event) {
		owner.updateState();
	}
}
