/*
 * Runs the dialog's validateInput whenever the component is verified, but always returns true, so
 * focus is never held back.
 */
package unnamed;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class OwnerVerifier extends InputVerifier {

	final ImportDialog owner;

	OwnerVerifier(ImportDialog owner) {
		this.owner = owner;
	}

	public boolean verify(JComponent component) {
		owner.validateInput();
		return true;
	}
}
