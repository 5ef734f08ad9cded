package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

/**
 * Takes a file dropped on the import dialog's input field as the input path.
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
			if (!files.isEmpty() && owner.inputPathField != null) {
				owner.inputPathField.setText(files.get(0).getPath());
			}
			event.dropComplete(true);
		} catch (Exception e) {
			Log.LOG.error(Log.describe(e));
			event.dropComplete(false);
		}
	}
}
