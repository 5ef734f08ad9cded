package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

/**
 * Loads an image file dropped on the import dialog's input field, as the field's browse button does.
 */
class ImageDropTarget extends DropTarget {

	private static final long serialVersionUID = 1L;

	final ImportDialog owner;

	ImageDropTarget(ImportDialog owner) {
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
			event.dropComplete(!files.isEmpty() && owner.loadImageFile(files.get(0).toPath()));
		} catch (Exception e) {
			Log.LOG.error(Log.describe(e));
			event.dropComplete(false);
		}
	}
}
