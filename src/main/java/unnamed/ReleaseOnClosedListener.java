/*
 * Calls onClosed on the owning ComponentHost once its window has closed, which is after disposal
 * rather than at the close request.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ReleaseOnClosedListener
        extends WindowAdapter
{
    ReleaseOnClosedListener(ComponentHost host) {
        owner = host;
    }

    @Override
    public void windowClosed(WindowEvent event) {
        owner.onClosed();
    }

    final ComponentHost owner;
}
