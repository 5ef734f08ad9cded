/*
 * Once the window has closed, sets the owning ComponentHost's dialog field to null, so the host no
 * longer refers to the disposed dialog.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClearOnClosedListener
        extends WindowAdapter
{

    ClearOnClosedListener(ComponentHost host) {
        owner = host;
    }

    @Override
    public void windowClosed(WindowEvent event) {
        owner.dialog = null;
    }

    final ComponentHost owner;
}
