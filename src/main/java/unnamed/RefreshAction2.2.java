package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction2 extends AbstractAction {
	final MainFrame6 owner;

	RefreshAction2(MainFrame6 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent aE) {
		this.owner.statusMonitor.reset();
		this.owner.statusMonitor.update(this.owner.getController().getPrimaryStatus(), this.owner.getController().getSecondaryStatus(),
				this.owner.getController().getTertiaryStatus());
		this.owner.repaint();
	}
}
