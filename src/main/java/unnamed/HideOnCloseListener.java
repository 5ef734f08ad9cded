/*
 * When its window gets a close request, asks the owning ToolPanelModel to confirm closing. The
 * window-opened handler has an empty body, so opening the window does nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HideOnCloseListener
        extends WindowAdapter
{
    HideOnCloseListener(ToolPanelModel owner) {
        this.owner = owner;
    }

    @Override
    public void windowOpened(WindowEvent event) {

    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.confirmClose();
    }

    final ToolPanelModel owner;
}
