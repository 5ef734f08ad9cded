package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

/**
 * Adds the files dropped on the media preview to its playlist.
 */
@SuppressWarnings("serial")
class FileDropHandler extends DropTarget {
    private final MediaPreviewDialog owner;

    FileDropHandler(MediaPreviewDialog owner) {
        this.owner = owner;
    }

    @Override
    public synchronized void drop(DropTargetDropEvent event) {
        if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            event.rejectDrop();
            return;
        }
        event.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            @SuppressWarnings("unchecked")
            List<File> files = (List<File>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            for (File file : files) {
                owner.loadFile(file);
            }
            event.dropComplete(true);
        } catch (Exception e) {
            Log.LOG.error(e);
            event.dropComplete(false);
        }
    }
}
