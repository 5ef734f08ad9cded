/*
 * A menu action bound at construction to one filter group and one wrapped item. Each firing asks
 * that group to isolate that same item and does nothing else.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import filter.FilterGroup;

class ApplyAction2 extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final ActionOwner owner;
	private final FilterGroup target;
	private final WrappedItem item;

	ApplyAction2(ActionOwner owner, String s, FilterGroup group, WrappedItem item) {
		super(s);
		this.owner = owner;
		this.target = group;
		this.item = item;
	}

	public void actionPerformed(ActionEvent evt) {
		this.target.isolateItem(this.item);
	}
}
