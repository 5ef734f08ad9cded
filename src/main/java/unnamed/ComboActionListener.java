package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Makes the item chosen in the combo box of a {@link ToggleFieldPanel} the selected model.
 */
class ComboActionListener implements ActionListener {
	final ToggleFieldPanel owner;

	ComboActionListener(ToggleFieldPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Item item = (Item) owner.combo.getSelectedItem();
		if (item != null) {
			SelectionManager.getInstance().selectModel(item);
		}
	}
}
