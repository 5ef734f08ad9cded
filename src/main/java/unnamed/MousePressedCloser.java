/*
 * Mouse handler that hides the item browser's hover card on any mouse press, but only while a card
 * is present.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MousePressedCloser extends MouseAdapter {
	final ItemBrowser owner;

	MousePressedCloser(ItemBrowser owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (this.owner.hoverCard != null) {
			this.owner.hideHover();
		}
	}
}
