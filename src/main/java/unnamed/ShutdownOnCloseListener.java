/*
 * Calls exportSettings on the owning ProjectChooserDialog when its window receives a close
 * request. The listener does nothing else to the window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ShutdownOnCloseListener
        extends WindowAdapter
{
    ShutdownOnCloseListener(ProjectChooserDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.exportSettings();
    }

    final ProjectChooserDialog owner;
}
