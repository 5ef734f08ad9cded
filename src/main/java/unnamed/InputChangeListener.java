package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Checks the import dialog's input again whenever the input path changes.
 */
class InputChangeListener implements DocumentListener {
	final ImportDialog owner;

	InputChangeListener(ImportDialog owner) {
		this.owner = owner;
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		owner.validateInput();
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		owner.validateInput();
	}

	@Override
	public void changedUpdate(DocumentEvent event) {
		owner.validateInput();
	}
}
