/*
 * Wraps an AWT FileDialog as a FileChooser: open shows the dialog and joins the chosen directory
 * and file name into one File.
 */
package unnamed;

import java.awt.FileDialog;
import java.io.File;

class AwtFileChooser extends FileChooser {
	AwtFileChooser(FileDialog fd) {
		super();
		this.dialog = fd;
	}

	File selectedFile = null;
	private final FileDialog dialog;

	@Override
	public void open() {
		// Cleared first so that a cancelled dialog leaves getSelectedFile returning null rather
		// than an earlier choice.
		this.selectedFile = null;
		this.dialog.setVisible(true);
		this.dialog.toFront();
		String name = this.dialog.getFile();
		String dir = this.dialog.getDirectory();
		if (name != null && dir != null) {
			this.selectedFile = new File(dir, name);
		}
	}

	@Override
	public File getSelectedFile() {
		return this.selectedFile;
	}
}
