/*
 * FileChooser backed by a Swing ExtendedFileChooser shown modally over a parent JDialog; the
 * factory configures it to choose directories only.
 */
package unnamed;

import java.io.File;

import javax.swing.JDialog;

class SwingDirectoryChooser extends FileChooser {
	SwingDirectoryChooser(ExtendedFileChooser chooser, JDialog dialog) {
		super();
		this.chooser = chooser;
		this.parent = dialog;
	}

	File selectedFile = null;
	private final ExtendedFileChooser chooser;
	private final JDialog parent;

	@Override
	public void open() {
		this.selectedFile = null;
		// 0 is JFileChooser.APPROVE_OPTION, so a cancel or an error leaves the selection null.
		if (this.chooser.showOpenDialog(this.parent) == 0) {
			this.selectedFile = this.chooser.getSelectedFile();
		}
	}

	@Override
	public File getSelectedFile() {
		return this.selectedFile;
	}
}
