package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import filter.Workspace;

class ResetViewAction extends AbstractAction {

	private static final long serialVersionUID = -5290487863856268655L;

	final ProjectPanel owner;

	ResetViewAction(ProjectPanel owner, String s) {
		super(s);
		this.owner = owner;
	}

	// The action to carry out when the associated action event is
	// triggered.
	public void actionPerformed(ActionEvent e) {
		Workspace space = Workspace.current();
		// Index -1 with no item clears the selection in the current workspace.
		space.select(-1, null);
	}
}
