package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A view of the files of a folder: it collects them (with a {@link FileScanWorker}), shows the
 * progress of the collecting and the result in its status line, and keeps the entries found.
 */
public class ImageFolderView extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The progress of a scan. */
	public static class Indicator extends JProgressBar {

		private static final long serialVersionUID = 1L;

		public Indicator() {
			super(0, 100);
		}

		/** Shows that the scan goes on while its progress is not known. */
		public void setBusy(boolean busy) {
			setIndeterminate(busy);
		}

		/** Shows the progress, in percent. */
		public void setProgress(float percent) {
			setIndeterminate(false);
			setValue(Math.round(percent));
		}
	}

	/** Whether a scan runs. */
	volatile boolean loading;
	final Indicator callback = new Indicator();
	final JLabel statusLabel = new JLabel();
	/** The entries found, by key. */
	PropertyStore preview;
	private List<FileEntry2> entries = new ArrayList<>();

	public ImageFolderView() {
		callback.setVisible(false);
		add(callback);
		add(statusLabel);
	}

	/** Scans the folder on a worker thread. */
	public void scan(File folder) {
		new FileScanWorker(this, entries, folder).execute();
	}

	/**
	 * The entries of the files in the folder and below it that the filter accepts (all when it is
	 * null); the progress (0 to 1) and the number found so far are told as the folders are read.
	 */
	List<FileEntry2> collectFiles(File folder, FileFilter filter, BiConsumer<Float, Integer> progress) {
		List<FileEntry2> found = new ArrayList<>();
		File[] children = folder == null ? null : folder.listFiles();
		if (children == null) {
			return found;
		}
		for (int i = 0; i < children.length; i++) {
			collect(children[i], filter, found);
			progress.accept((i + 1) / (float) children.length, found.size());
		}
		return found;
	}

	private void collect(File file, FileFilter filter, List<FileEntry2> found) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					collect(child, filter, found);
				}
			}
			return;
		}
		if (filter == null || filter.accept(file)) {
			FileEntry2 entry = FileEntry2.find(file.toPath(), ChangeSource.ImportedFiles);
			if (entry != null) {
				found.add(entry);
			}
		}
	}

	void setEntries(List<FileEntry2> entries) {
		this.entries = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
		revalidate();
		repaint();
	}
}
