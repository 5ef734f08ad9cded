package unnamed;

import java.awt.FileDialog;
import java.io.File;

/**
 * Blocks in setVisible because the dialog is application-modal, then reads the chosen
 * directory: the directory the dialog was left in, or the chosen entry in it when that is a
 * directory.
 */
class AwtDirectoryChooser extends FileChooser {
	AwtDirectoryChooser(FileDialog fd) {
		super();
		this.dialog = fd;
	}

	File selectedFile = null;
	private final FileDialog dialog;

	@Override
	public void open() {
		this.selectedFile = null;
		this.dialog.setVisible(true);
		this.dialog.toFront();
		String name = this.dialog.getFile();
		String dir = this.dialog.getDirectory();
		// The directory is null when the user cancelled.
		if (dir != null) {
			File chosen = name != null ? new File(dir, name) : null;
			this.selectedFile = chosen != null && chosen.isDirectory() ? chosen : new File(dir);
		}
	}

	@Override
	public File getSelectedFile() {
		return this.selectedFile;
	}
}
