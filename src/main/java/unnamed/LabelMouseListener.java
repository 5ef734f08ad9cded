package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Shows the information of the project's info label (its tooltip) when the label is clicked.
 */
class LabelMouseListener extends MouseAdapter {

	final ProjectLocationDialog owner;

	LabelMouseListener(ProjectLocationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getComponent() instanceof JComponent label && label.getToolTipText() != null) {
			JOptionPane.showMessageDialog(owner, label.getToolTipText(), owner.getTitle(), JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
