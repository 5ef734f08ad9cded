package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A click on an item of the item browser shows the item in the browser's popup.
 */
class ItemClickListener implements ActionListener {

	final ItemBrowser owner;
	private final Item2 item;

	ItemClickListener(ItemBrowser owner, Item2 item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		owner.showPopup(item);
	}
}
