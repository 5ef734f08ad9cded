/*
 * Sends a close request on the SettingsDialog's window to that dialog's onCancel handler, so
 * closing goes through the cancel path.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseListener
        extends WindowAdapter
{
    ExitOnCloseListener(SettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }

    final SettingsDialog owner;
}
