/*
 * FileChooser that shows an ExtendedFileChooser through showOpenDialog over its parent JDialog and
 * keeps the chosen file.
 */
package unnamed;

import java.io.File;

import javax.swing.JDialog;

class SwingFileChooser extends FileChooser {
	SwingFileChooser(ExtendedFileChooser chooser, JDialog dialog) {
		super();
		this.chooser = chooser;
		this.parent = dialog;
	}

	File selectedFile = null;
	private final ExtendedFileChooser chooser;
	private final JDialog parent;

	@Override
	public void open() {
		// Reset first, and only an approve result (0) stores a file, so a cancelled dialog reports
		// null.
		this.selectedFile = null;
		if (this.chooser.showOpenDialog(this.parent) == 0) {
			this.selectedFile = this.chooser.getSelectedFile();
		}
	}

	@Override
	public File getSelectedFile() {
		return this.selectedFile;
	}
}
