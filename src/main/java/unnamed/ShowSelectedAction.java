/*
 * Reads the owner's selection before calling cancel2, then sends it to the owner as input. It
 * sends null instead when the owner cannot accept the selection.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowSelectedAction extends AbstractAction {

	final AsyncStep owner;

	ShowSelectedAction(AsyncStep owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		Behavior selection = owner.getSelection();
		owner.cancel2();
		if(!owner.canAccept((Object) selection))
		{
			selection = null;
		}
		SelectionManager sMan = SelectionManager.getInstance();
		sMan.sendInputDefault(owner, selection);
	}
}
