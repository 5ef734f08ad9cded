/*
 * Calls cancel on the owning ValidationDialog when its window gets a close request. The
 * window-opened handler has an empty body, so opening does nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class NotifyOnCloseListener
        extends WindowAdapter
{
    NotifyOnCloseListener(ValidationDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowOpened(WindowEvent event) {

    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.cancel();
    }

    final ValidationDialog owner;
}
