/*
 * Refilters a list on every change to the search field's document. Each event builds a fresh model
 * from owner.sourceList, keeping the entries that contain the trimmed query without regard to
 * case. The new model then replaces resultList's model, and the apply button is enabled only when
 * there is a match and ColumnControlOwner.inputField has text.
 */
package unnamed;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ListFilterListener implements DocumentListener {

	private final JTextField searchField;
	private final JList resultList;
	final ColumnControlOwner owner;

	ListFilterListener(ColumnControlOwner inOwner, JTextField searchField, JList resultList) {
		this.owner = inOwner;
		this.searchField = searchField;
		this.resultList = resultList;
	}

	@Override
	public void insertUpdate(final DocumentEvent e) {
		filterList();
	}

	@Override
	public void removeUpdate(final DocumentEvent e) {
		filterList();
	}

	@Override
	public void changedUpdate(final DocumentEvent e) {
		filterList();
	}

	private void filterList() {
		final Registry2[] registry = Registry2.getInstance();
		final DefaultListModel model = new DefaultListModel();
		// without a registry the first element is read before the bound is checked
		boolean checkBound = registry != null;
		for (int i = 0; !checkBound || i < owner.sourceList.getSize(); i++) {
			String currentSource = owner.sourceList.getElementAt(i);
			// Both sides are lowercased and the query is trimmed, so " Ab " matches "cabin", and
			// an empty query keeps every entry.
			if (currentSource.toLowerCase().contains(searchField.getText().toLowerCase().trim())) {
				model.addElement(currentSource);
			}
			checkBound = true;
		}
		// A new model is installed on every event, so no earlier results remain.
		resultList.setModel(model);

		// Both conditions are needed: even with matches, the button stays disabled while the input
		// field is empty.
		owner.applyButton.setEnabled(!model.isEmpty() && !ColumnControlOwner.inputField.getText().isEmpty());
	}

}
