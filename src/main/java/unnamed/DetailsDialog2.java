package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.io.FileUtils;

/**
 * The details of a document or of a file, one value a line: for a document its name, title,
 * comment and dates; for a file its path, size and date. Below them, the formats of the program
 * that handle it: those that write the document, or those that read files of the file's kind (the
 * ones that can't be used now in grey). The dialog refreshes its values each time it is shown.
 */
public class DetailsDialog2 extends JDialog {

	private static final long serialVersionUID = 1L;

	private final Document2 document;

	private final Path file;

	private final JTextArea valuesArea = new JTextArea(6, 40);

	private final DefaultListModel<ElementType2> formats = new DefaultListModel<>();

	/** The details of a document. */
	public DetailsDialog2(Window owner, Document2 document) {
		this(owner, document, null, document == null ? "" : document.getDisplayName(),
				Dialog.ModalityType.APPLICATION_MODAL);
	}

	private DetailsDialog2(Window owner, Document2 document, Path file, String title,
			Dialog.ModalityType modality) {
		super(owner, title, modality);
		this.document = document;
		this.file = file;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		valuesArea.setEditable(false);
		JList<ElementType2> formatList = new JList<>(formats);
		formatList.setCellRenderer(new FontListCellRenderer(this));
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(valuesArea),
				new JScrollPane(formatList));
		split.setResizeWeight(0.5);
		getContentPane().add(split, BorderLayout.CENTER);
		addComponentListener(new ShownRelocator(this));
		refresh();
		pack();
	}

	/**
	 * Shows the details of a file.
	 *
	 * @param path the file
	 * @param modal whether the dialog blocks the program until it is closed
	 * @param title the title of the dialog
	 * @param parent the component the dialog belongs to (null for none)
	 */
	public static void show(Path path, boolean modal, String title, Component parent) {
		Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		if (owner == null && parent instanceof Window) {
			owner = (Window) parent;
		}
		DetailsDialog2 dialog = new DetailsDialog2(owner, null, path, title,
				modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
		dialog.setVisible(true);
	}

	/** Reads the values and the formats again. */
	public void refresh() {
		List<String> lines = new ArrayList<>();
		List<ElementType2> handlers = new ArrayList<>();
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		if (document != null) {
			lines.add(document.getDisplayName());
			addIfSet(lines, document.getTitle());
			addIfSet(lines, document.getComment());
			if (document.getCreatedDate() != null) {
				lines.add(dateFormat.format(document.getCreatedDate()));
			}
			if (document.getModifiedDate() != null) {
				lines.add(dateFormat.format(document.getModifiedDate()));
			}
			for (Storage storage : Storage.values()) {
				for (ElementType2 handler : storage.getHandlers()) {
					for (Change type : handler.getTypes()) {
						if (handler.acceptsOutput(type)) {
							handlers.add(handler);
							break;
						}
					}
				}
			}
		}
		if (file != null) {
			lines.add(file.toAbsolutePath().toString());
			File f = file.toFile();
			if (f.isFile()) {
				lines.add(FileUtils.byteCountToDisplaySize(f.length()));
				try {
					lines.add(dateFormat.format(new Date(Files.getLastModifiedTime(file).toMillis())));
				} catch (IOException e) {
					Log.LOG.debug(Log.stackTrace(e));
				}
			}
			Change kind = FileExtension.fromFile(f);
			for (Storage storage : Storage.values()) {
				for (ElementType2 handler : storage.getHandlers()) {
					if (kind != null && handler.acceptsInput(kind)) {
						handlers.add(handler);
					}
				}
			}
		}
		valuesArea.setText(String.join("\n", lines));
		valuesArea.setCaretPosition(0);
		formats.clear();
		for (ElementType2 handler : handlers) {
			formats.addElement(handler);
		}
	}

	private static void addIfSet(List<String> lines, String value) {
		if (value != null && !value.isEmpty()) {
			lines.add(value);
		}
	}
}
