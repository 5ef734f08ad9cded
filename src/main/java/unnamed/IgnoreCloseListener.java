/*
 * Receives close requests for an EditorModel's window and does nothing with them, leaving the
 * result to the window's default close operation.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class IgnoreCloseListener
        extends WindowAdapter
{
    IgnoreCloseListener(EditorModel owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {

    }

    final EditorModel owner;
}
