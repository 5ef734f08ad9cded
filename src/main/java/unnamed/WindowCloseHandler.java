package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * What a window does when the user closes it: the media preview stops its player, the main frame
 * hides.
 */
class WindowCloseHandler extends WindowAdapter {
    private final Runnable onClose;

    WindowCloseHandler(MediaPreviewDialog owner) {
        this.onClose = owner::stopPlayer;
    }

    WindowCloseHandler(MainFrame3 owner) {
        this.onClose = () -> owner.showWindow(false);
    }

    @Override
    public void windowClosing(WindowEvent event) {
        onClose.run();
    }
}
