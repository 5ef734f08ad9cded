package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Popup menu mouse adapter to show context menu
class PopupMenuMouseAdapter extends MouseAdapter {
    final ValueBinding owner;

    PopupMenuMouseAdapter(ValueBinding owner) {
        this.owner = owner;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        String[] tokens = TokenSource.getTokens();
        if (!e.isPopupTrigger())
            return;
        final boolean buildTree;
        final Selection selectionEvent;
        if (e instanceof Selection) {
            // reuse the forwarded event as‐is
            selectionEvent = (Selection) e;
            buildTree      = false;
        } else {
            // original MouseEvent → consume and wrap
            e.consume();
            selectionEvent = new Selection(e);
            buildTree      = tokens == null;
        }
        selectionEvent.handlers.add(this.owner);
        this.owner.getComponent().getParent().dispatchEvent(selectionEvent);
        if (buildTree)
            // only the adapter that wrapped the event acts on it
            this.owner.performOnSelection(selectionEvent);
    }
}
