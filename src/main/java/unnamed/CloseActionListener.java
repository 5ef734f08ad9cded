/*
 * Passes a window-closing request to the owning DialogHostB's cancel method, which is the only
 * thing this listener does.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseActionListener
        extends WindowAdapter
{
    CloseActionListener(DialogHostB owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.cancel();
    }

    final DialogHostB owner;
}
