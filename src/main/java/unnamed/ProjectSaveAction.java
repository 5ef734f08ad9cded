/*
 * Saves the toolbar owner's model when fired, leaving all of the saving to that model's save
 * method.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ProjectSaveAction extends AbstractAction {

	final ModeToolBar owner;

	ProjectSaveAction(ModeToolBar owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.model.save();
	}
}
