package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Closes managed hover card on any mouse press within the browser.
class MousePressedCloser extends MouseAdapter {
    final ItemBrowser owner;

    MousePressedCloser(ItemBrowser owner_) {
        owner = owner_;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (owner.hoverCard != null) {
            owner.hideHover();
        }
    }
}
