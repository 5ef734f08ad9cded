/*
 * An action bound to one filter group and one wrapped item. Firing it sets the group's isolation
 * mode to NONE and passes that item along with the mode.
 */
package unnamed;

import filter.IsolationMode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import filter.FilterGroup;

class NoneAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final ActionOwner owner;
	private final FilterGroup target;
	private final WrappedItem item;

	NoneAction(ActionOwner owner, String s, FilterGroup group, WrappedItem item) {
		super(s);
		this.owner = owner;
		this.target = group;
		this.item = item;
	}

	public void actionPerformed(ActionEvent evt) {
		/*
		 * Sets the isolation mode to none.
		 */
		this.target.setMode(IsolationMode.NONE, this.item);
	}
}
