package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyTargetAction extends AbstractAction {
	final MainFrame6 owner;
	private final MainFrame6 target;

	ApplyTargetAction(MainFrame6 owner, String name, MainFrame6 target) {
		super(name);
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.owner.controller.applyTarget(this.target);
	}
}
