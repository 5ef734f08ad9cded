package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AlwaysOnTopMenuAction extends AbstractAction {
	final MainFrame4 owner;

	AlwaysOnTopMenuAction(MainFrame4 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.owner.setAlwaysOnTop(this.owner.pinButton.isSelected());
	}
}
