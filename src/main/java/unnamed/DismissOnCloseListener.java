/*
 * When the user asks to close the TimerDialog's window, stops that dialog's controller. The
 * listener does nothing else.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DismissOnCloseListener
        extends WindowAdapter
{
    DismissOnCloseListener(TimerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.controller.stop();
    }

    final TimerDialog owner;
}
