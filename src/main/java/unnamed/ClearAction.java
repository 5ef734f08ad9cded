package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The clear button of the item browser: the hover card is closed and the browser shows its items
 * again.
 */
class ClearAction implements ActionListener {

	final ItemBrowser owner;

	ClearAction(ItemBrowser owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (owner.hoverCard != null) {
			owner.hideHover();
		}
		owner.refresh();
	}
}
