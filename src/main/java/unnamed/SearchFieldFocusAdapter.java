package unnamed;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Clears the placeholder of the filter panel's search field when it gets the focus, and puts it
 * back when the field is left empty.
 */
class SearchFieldFocusAdapter extends FocusAdapter {
	final FilterPanel owner;

	SearchFieldFocusAdapter(FilterPanel owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (owner.searchField.getText().equals(owner.placeholder)) {
			owner.searchField.setText("");
			owner.searchField.setForeground(Color.BLACK);
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (owner.searchField.getText().isBlank()) {
			owner.searchField.setText(owner.placeholder);
			owner.searchField.setForeground(Color.GRAY);
		}
	}
}
