/*
 * Removes the item given at construction through the shared AppContext2 instance, which is looked
 * up afresh each time the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RemoveItemAction extends AbstractAction {

	private final Item3 item;

	RemoveItemAction(String s, Item3 item) {
		super(s);
		this.item = item;
	}

	public void actionPerformed(ActionEvent e) {

		AppContext2 context = AppContext2.instance();
		context.removeItem(item);
	}
}
