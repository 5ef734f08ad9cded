package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Applies the editor's filter again whenever the search text changes.
 */
class FilterDocumentListener implements DocumentListener {
	final EditorModel owner;

	FilterDocumentListener(EditorModel owner) {
		this.owner = owner;
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		owner.applyFilter();
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		owner.applyFilter();
	}

	@Override
	public void changedUpdate(DocumentEvent event) {
		owner.applyFilter();
	}
}
