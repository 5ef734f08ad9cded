/*
 * When the user asks to close the window, sets the owning ResultDialog's result to CANCEL and does
 * nothing else.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CancelOnCloseListener
        extends WindowAdapter
{
    CancelOnCloseListener(ResultDialog owner) {
        this.owner = owner;
    }


    @Override
    public void windowClosing(WindowEvent event) {
        owner.result = ReplaceChoice.CANCEL;
    }

    final ResultDialog owner;
}
