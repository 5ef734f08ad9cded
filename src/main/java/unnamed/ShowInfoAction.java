package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import filter.Workspace;

class ShowInfoAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final ProjectPanel owner;

	ShowInfoAction(ProjectPanel owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		Workspace visible = Workspace.current();
		SettingsPanel set = owner.getContext().getSettings();
		// Needs a current workspace that has a project, since both names are read from it.
		SettingsDialog2.showForMode(set, visible.getProject().getName(), visible.getPath());
	}
}
