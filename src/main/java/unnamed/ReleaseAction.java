/*
 * Passes the item given at construction to the owner class's static collectColumns method when
 * fired. No state of an owner instance is read.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReleaseAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final ItemActionProvider owner;
	private final Item3 target;

	ReleaseAction(ItemActionProvider owner, String s, Item3 target) {
		super(s);
		this.owner = owner;
		this.target = target;
	}

	public void actionPerformed(ActionEvent evt) {
		ItemActionProvider.collectColumns(target);
	}
}
