package unnamed;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Takes files dropped on a component and hands them to a consumer. While files are dragged over
 * the component, it may show a border.
 */
public class DropHandler extends DropTargetAdapter {

	private final Component component;
	private final Border dragBorder;
	private final boolean showBorder;
	private final Consumer<File[]> consumer;
	private Border savedBorder;

	public DropHandler(Component component, Consumer<File[]> consumer) {
		this(component, null, false, consumer);
	}

	/**
	 * @param component  the component files are dropped on
	 * @param dragBorder the border shown while files are dragged over it
	 * @param showBorder whether the border is shown
	 * @param consumer   what takes the dropped files
	 */
	public DropHandler(Component component, Border dragBorder, boolean showBorder, Consumer<File[]> consumer) {
		this.component = component;
		this.dragBorder = dragBorder;
		this.showBorder = showBorder && dragBorder != null && component instanceof JComponent;
		this.consumer = consumer;
		new DropTarget(component, DnDConstants.ACTION_COPY, this, true);
	}

	@Override
	public void dragEnter(DropTargetDragEvent event) {
		if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			event.rejectDrag();
			return;
		}
		event.acceptDrag(DnDConstants.ACTION_COPY);
		if (showBorder) {
			JComponent target = (JComponent) component;
			savedBorder = target.getBorder();
			target.setBorder(dragBorder);
		}
	}

	@Override
	public void dragExit(DropTargetEvent event) {
		restoreBorder();
	}

	@Override
	public void drop(DropTargetDropEvent event) {
		restoreBorder();
		if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			event.rejectDrop();
			return;
		}
		event.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			File[] dropped = files.stream().filter(File.class::isInstance).map(File.class::cast).toArray(File[]::new);
			event.dropComplete(true);
			if (dropped.length > 0) {
				consumer.accept(dropped);
			}
		} catch (Exception e) {
			Log.LOG.error(Log.format(e));
			event.dropComplete(false);
		}
	}

	private void restoreBorder() {
		if (showBorder) {
			((JComponent) component).setBorder(savedBorder);
		}
	}
}
