package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Shows the panel of the choices while the defaults are not taken, and hides it while they are.
 */
class DefaultListener implements ActionListener {
	final RecordSearchFrame owner;
	private final JPanel choicePanel;

	DefaultListener(RecordSearchFrame owner, JPanel choicePanel) {
		this.owner = owner;
		this.choicePanel = choicePanel;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		choicePanel.setVisible(!owner.defaultBox.isSelected());
		choicePanel.revalidate();
	}
}
