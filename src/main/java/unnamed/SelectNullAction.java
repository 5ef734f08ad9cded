/*
 * Treats the Accessor target as a Node3 and sets its view to null. The cast to AbstractPanel on
 * null picks which setView overload is called.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectNullAction extends AbstractAction {

	final BaseListingNode owner;
	private final Accessor target;

	SelectNullAction(BaseListingNode owner, String s, Accessor target) {
		super(s);
		this.owner = owner;
		this.target = target;
	}

	/**
	 * Clears the view of the target node.
	 */
	public void actionPerformed(ActionEvent evt) {
		((Node3)target).setView((AbstractPanel)null);
	}
}
