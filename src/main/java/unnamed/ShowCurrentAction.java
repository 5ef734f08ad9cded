/*
 * Calls the owner's cancel2 and then sends the current scene to the owner as input. It sends null
 * instead when the owner cannot accept the scene.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowCurrentAction extends AbstractAction {

	final AsyncStep owner;

	ShowCurrentAction(AsyncStep owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.cancel2();

		SelectionManager sMan = SelectionManager.getInstance();
		CampaignItem value = sMan.getCurrentScene();
		if(!owner.canAccept((Object) value))
		{
			value = null;
		}
		sMan.sendInputDefault(owner, value);
	}
}
