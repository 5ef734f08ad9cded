package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Stops a running recording when the recording dialog is closed.
 */
class WindowCloseListener extends WindowAdapter {
    private final RecordingDialog owner;

    WindowCloseListener(RecordingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.resetSession();
    }
}
