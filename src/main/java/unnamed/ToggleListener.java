package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/**
 * Enables the fields of a panel, and everything in them, while its check box is selected, and
 * disables them otherwise.
 */
class ToggleListener implements ActionListener {
	final EntryFrame owner;
	private final Container target;

	/**
	 * Toggles the given panel of the entry window.
	 */
	ToggleListener(EntryFrame owner, Container target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!(e.getSource() instanceof AbstractButton)) {
			return;
		}
		boolean selected = ((AbstractButton) e.getSource()).isSelected();
		setEnabled(target, selected);
	}

	static void setEnabled(Component component, boolean enabled) {
		component.setEnabled(enabled);
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				setEnabled(child, enabled);
			}
		}
	}
}
