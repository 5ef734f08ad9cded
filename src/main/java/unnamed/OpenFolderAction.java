/*
 * Forwards the action to the owning project panel's openFolder method, which does all the folder
 * opening.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenFolderAction extends AbstractAction {

	private static final long serialVersionUID = 4477947459317147515L;

	final ProjectPanel owner;

	OpenFolderAction(ProjectPanel owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.openFolder();
	}
}
