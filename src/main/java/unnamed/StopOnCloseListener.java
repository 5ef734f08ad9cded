/*
 * Hands a close request on the TransformDialog's window to that dialog's resetAndClose method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StopOnCloseListener
        extends WindowAdapter
{
    StopOnCloseListener(TransformDialog host) {
        owner = host;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.resetAndClose();
    }

    final TransformDialog owner;
}
