/*
 * Calls the owning EditorModel's finish method each time its window receives a close request.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FinishOnCloseListener
        extends WindowAdapter
{
    FinishOnCloseListener(EditorModel owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.finish();
    }

    final EditorModel owner;
}
