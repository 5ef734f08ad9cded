/*
 * Forwards the action to the owning project panel's openFiles method, which does all the file
 * opening.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenFilesAction extends AbstractAction {

	private static final long serialVersionUID = 5985846817791362477L;

	final ProjectPanel owner;

	OpenFilesAction(ProjectPanel owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.openFiles();
	}
}
