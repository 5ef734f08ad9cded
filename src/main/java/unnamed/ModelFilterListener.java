/*
 * Refilters resultList on every change to the search field's document, reading entries from
 * owner.sourceModel as AttributeHolder objects and matching their toString text against the
 * trimmed query without regard to case. Unlike the string-list filter, it does not touch the apply
 * button.
 */
package unnamed;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ModelFilterListener implements DocumentListener {

	private final JTextField searchField;
	private final JList resultList;
	final ColumnControlOwner owner;

	ModelFilterListener(ColumnControlOwner inOwner, JTextField searchField, JList resultList) {
		this.owner = inOwner;
		this.searchField = searchField;
		this.resultList = resultList;
	}

	@Override
	public void insertUpdate(final DocumentEvent e) {
		filterModel();
	}

	@Override
	public void removeUpdate(final DocumentEvent e) {
		filterModel();
	}

	@Override
	public void changedUpdate(final DocumentEvent e) {
		filterModel();
	}

	private void filterModel() {
		Registry2[] registry = Registry2.getInstance();

		DefaultListModel sourceFiltered = new DefaultListModel();
		final DefaultListModel source = owner.sourceModel;

		// without a registry the first element is read before the bound is checked
		boolean checkBound = registry != null;
		for (int i = 0; !checkBound || i < source.getSize(); i++) {
			// The cast throws ClassCastException if the model holds anything other than
			// AttributeHolder.
			AttributeHolder currentSource = (AttributeHolder) source.getElementAt(i);
			// Matching uses each entry's toString text, and an empty query keeps every entry.
			if (currentSource.toString().toLowerCase().contains(searchField.getText().toLowerCase().trim())) {
				sourceFiltered.addElement(currentSource);
			}
			checkBound = true;
		}

		// The filtered model replaces the old one, while the source model stays unchanged.
		resultList.setModel(sourceFiltered);
	}

}
