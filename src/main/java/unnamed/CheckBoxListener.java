package unnamed;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;

/**
 * Enables the date box of the event panel, and everything in it, while its check box is selected.
 */
class CheckBoxListener implements ActionListener {
	final EventPanel owner;
	private final Container box;
	private final AtomicInteger row;

	CheckBoxListener(EventPanel owner, Container box, AtomicInteger row) {
		this.owner = owner;
		this.box = box;
		this.row = row;
	}

	/**
	 * @return the layout row of the box in the panel
	 */
	int getRow() {
		return row.get();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof AbstractButton) {
			ToggleListener.setEnabled(box, ((AbstractButton) e.getSource()).isSelected());
		}
	}
}
