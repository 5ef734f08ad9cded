package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javafx.application.Platform;

/**
 * Keeps the video pane of the media preview as large as the panel that shows it.
 */
class ResizeListener2 extends ComponentAdapter {
    private final MediaPreviewDialog owner;

    ResizeListener2(MediaPreviewDialog owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent event) {
        double width = owner.fxPanel.getWidth();
        double height = owner.fxPanel.getHeight();
        Platform.runLater(() -> owner.videoPane.setPrefSize(width, height));
    }
}
