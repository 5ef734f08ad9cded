/*
 * Key handler for the filter panel's search field that clears the placeholder and notifies the
 * owner on any press, trims the text after Ctrl+V, and submits on Enter.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchFieldKeyAdapter extends KeyAdapter {
	final FilterPanel owner;

	SearchFieldKeyAdapter(FilterPanel owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Handled on press, before the typed character is inserted, so typing replaces the
		// placeholder rather than adding to it.
		if (this.owner.searchField.getText().equals(this.owner.placeholder)) {
			this.owner.searchField.setText("");
		}
		if (this.owner.owner != null) {
			this.owner.owner.onKeyPressed();
		}

	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() != KeyEvent.VK_ESCAPE) {
			if (e.isControlDown()) {
				if (e.getKeyCode() == KeyEvent.VK_V) { // paste
					this.owner.searchField.setText(this.owner.searchField.getText().trim());
				}
			}
		}
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			this.owner.submit();
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

}
