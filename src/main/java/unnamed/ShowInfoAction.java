/*
 * Opens the settings dialog for the current workspace. It passes the owner's settings panel, the
 * workspace path, and the project's name, or a null name when there is no project.
 */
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
		// the name of the workspace's project, when one is active
		String name = visible.getProject() == null ? null : visible.getProject().getName();
		SettingsDialog2.showForMode(set, name, visible.getPath());
	}
}
