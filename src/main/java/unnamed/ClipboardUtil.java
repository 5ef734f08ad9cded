package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Copies values to and from the system clipboard: as text, and within the application also as the value itself.
 */
public final class ClipboardUtil {
	/** The flavor of values copied within the application (passed as they are, not serialized). */
	public static final DataFlavor itemFlavor = localObjectFlavor();

	private ClipboardUtil() {
	}

	private static DataFlavor localObjectFlavor() {
		try {
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + Object.class.getName());
		}
		catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Clipboard clipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/** Whether the clipboard holds data of the flavor. */
	public static boolean isFlavorAvailable(DataFlavor flavor) {
		try {
			return clipboard().isDataFlavorAvailable(flavor);
		}
		catch (IllegalStateException e) {
			return false;
		}
	}

	/** The clipboard's data of the flavor, or null when it has none (or is busy). */
	public static Object getClipboardData(DataFlavor flavor) {
		try {
			Clipboard cb = clipboard();
			return cb.isDataFlavorAvailable(flavor) ? cb.getData(flavor) : null;
		}
		catch (UnsupportedFlavorException | IOException | IllegalStateException e) {
			Log.LOG.debug(e);
			return null;
		}
	}

	/** Puts text on the clipboard. */
	public static void setClipboardText(String text) {
		StringSelection selection = new StringSelection(text == null ? "" : text);
		clipboard().setContents(selection, selection);
	}

	/** Puts a value on the clipboard: itself for the application, its text for the others. */
	public static void setClipboardItem(Object item) {
		Contents selection = new Contents(item);
		clipboard().setContents(selection, selection);
	}

	/** The clipboard contents of a value. */
	private static final class Contents implements Transferable, ClipboardOwner {
		private final Object item;

		Contents(Object item) {
			this.item = item;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] {itemFlavor, DataFlavor.stringFlavor};
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return itemFlavor.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (itemFlavor.equals(flavor)) {
				return item;
			}
			if (DataFlavor.stringFlavor.equals(flavor)) {
				return String.valueOf(item);
			}
			throw new UnsupportedFlavorException(flavor);
		}

		@Override
		public void lostOwnership(Clipboard cb, Transferable contents) {
		}
	}
}
