package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenDialogAction extends AbstractAction {
	final MainFrame6 owner;

	OpenDialogAction(MainFrame6 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent aE) {
		RouteEditorFrame dialog = new RouteEditorFrame(this.owner.controller, null);
		dialog.setVisible(true);
		dialog.pack();
		this.owner.repaint();
	}
}
