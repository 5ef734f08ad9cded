/*
 * Abstract chooser whose subclasses show a dialog in open and report the result in
 * getSelectedFile, with getPath turning that into a canonical path. The static factories return a
 * Swing ExtendedFileChooser wrapper when CollectionUtil.useSwingDialogs() is true, and an
 * application-modal AWT FileDialog wrapper otherwise. Callers call open before reading the
 * selection.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public abstract class FileChooser extends DialogChooser {
	public static final boolean OPEN_MODE = false;
	public static final boolean SAVE_MODE = true;

	public abstract void open();

	public abstract File getSelectedFile();

	/**
	 * Returns null when nothing was selected or when resolving the canonical path throws
	 * IOException.
	 */
	public String getPath() {
		return toCanonicalPath(this.getSelectedFile());
	}

	private static String toCanonicalPath(File f) {
		if (f != null) {
			try {
				return f.getCanonicalPath();
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	public static FileChooser createFileDialog(JDialog parent, boolean mode, String path, String title, String extDescription, String[] extensions) {
		Settings4[] settings = FileUtil.getSettings();
		if (CollectionUtil.useSwingDialogs()) {
			ExtendedFileChooser chooser;
			// A given path sets the start directory, but when FileUtil.getSettings() is non-null,
			// a chooser with the default start directory replaces it.
			if (path != null) {
				chooser = new ExtendedFileChooser(new File(path));
				if (settings != null) {
					chooser = new ExtendedFileChooser();
				}
			} else {
				chooser = new ExtendedFileChooser();
			}

			// SAVE_MODE (true) maps to 1 and OPEN_MODE (false) to 0, the save and open type values
			// of both JFileChooser and FileDialog.
			chooser.setDialogType(mode ? 1 : 0);
			chooser.setDialogTitle(title);
			// A filter is installed only for a non-empty extension array; null or empty leaves no
			// filter set.
			if (extensions != null && extensions.length > 0) {
				chooser.setFileFilter(new ExtensionSetFileFilter(extDescription, extensions));
			}

			return new SwingFileChooser(chooser, parent);
		} else {
			FileDialog fd = new FileDialog(parent, title, mode ? 1 : 0);
			fd.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			fd.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
			fd.setAutoRequestFocus(true);
			fd.setFocusable(true);
			fd.setDirectory(path);
			if (extensions != null && extensions.length > 0) {
				fd.setFilenameFilter(new ExtensionFilter2(extensions));
			}

			return new AwtFileChooser(fd);
		}
	}

	public static FileChooser createDirectoryDialog(JDialog parent, String path, String title) {
		Settings4[] settings = FileUtil.getSettings();
		if (CollectionUtil.useSwingDialogs()) {
			ExtendedFileChooser chooser;
			if (path != null) {
				chooser = new ExtendedFileChooser(new File(path));
				if (settings != null) {
					chooser = new ExtendedFileChooser();
				}
			} else {
				chooser = new ExtendedFileChooser();
			}

			chooser.setDialogTitle(title);
			// Directories only, with the accept-all filter removed, so only folders can be chosen.
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setAcceptAllFileFilterUsed(false);
			return new SwingDirectoryChooser(chooser, parent);
		} else {
			// The AWT branch uses a load-mode FileDialog with an accept-all name filter.
			FileDialog fd = new FileDialog(parent, title, 0);
			fd.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			fd.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
			fd.setAutoRequestFocus(true);
			fd.setFocusable(true);
			fd.setDirectory(path);
			fd.setFilenameFilter(new AcceptAllFilter());
			return new AwtDirectoryChooser(fd);
		}
	}
}
