/*
 * On a close request, passes the source of the owning EntryTableDialog's current entry to
 * closeForItem. currentEntry must not be null at that moment.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SaveOnCloseListener
        extends WindowAdapter
{
    SaveOnCloseListener(EntryTableDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.closeForItem(owner.currentEntry.getSource());
    }

    final EntryTableDialog owner;
}
