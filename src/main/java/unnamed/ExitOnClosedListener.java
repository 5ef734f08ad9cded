/*
 * Ends the JVM with status 0 once the window it listens to has been closed. This happens after the
 * window is disposed, not at the close request.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnClosedListener
        extends WindowAdapter
{
    ExitOnClosedListener(ApplicationFrame owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosed(WindowEvent event) {
        System.exit(0);
    }

    final ApplicationFrame owner;
}
