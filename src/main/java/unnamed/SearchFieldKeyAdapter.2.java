package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// Handles key events inside the find panel's search field.
class SearchFieldKeyAdapter extends KeyAdapter {
    final FilterPanel owner;

    SearchFieldKeyAdapter(FilterPanel owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (this.owner.searchField.getText().equals(this.owner.placeholder))
            this.owner.searchField.setText(""); //$NON-NLS-1$
        if (this.owner.owner != null) {
            this.owner.owner.notifyEdited();
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // ignored
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_ESCAPE) {
            if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V) {
                this.owner.searchField.setText(this.owner.searchField.getText()
                        .trim());
            }
        }
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            this.owner.submit();
        }
    }
}
