/*
 * A Swing file chooser that keeps a start directory shared by all instances, puts an icon on its
 * dialog and turns one chooser session into a Path. showFileDialogWithOptions builds the filter
 * list, creates a chooser, presets its directory and file name, then hands over to runFileDialog.
 * runFileDialog sets the mode and filters, shows the dialog and fits the chosen file's extension
 * to the selected filter. Every show method sets ConfigTable's legacy flag to false while the
 * dialog runs and to true once it returns. updateUI builds the chooser's UI under the system look
 * and feel and then puts the previous one back.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import javafx.stage.FileChooser;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ExtendedFileChooser extends JFileChooser implements FileChooserSource {

	private static final String[] labels = {
		"",
		"",
	};

	private JDialog dialog;

	/**
	 * Static, so one value serves every chooser; the no-argument constructor reads it, and it
	 * stays null until setDefaultDirectory is called.
	 */
	private static File defaultDirectory = null;

	public static void setDefaultDirectory(File directory) {
		defaultDirectory = directory;
	}

	public File getDefaultDirectory() {
		return defaultDirectory;
	}

	public ExtendedFileChooser(File directory) {
		super();
		// With a null directory, JFileChooser falls back to its own default directory.
		setCurrentDirectory(directory);
		this.addComponentListener(new ResizeListener(this));
	}

	public ExtendedFileChooser() {
		this(defaultDirectory);
	}

	public void restoreDirectory() {
		try {
			// Both a null directory and one that no longer exists leave the current directory
			// unchanged.
			if (defaultDirectory == null || !defaultDirectory.exists())
				return;
			setCurrentDirectory(defaultDirectory);
		} catch (HeadlessException e) {
			throw wrapException(e);
		}
	}

	@Override
	protected JDialog createDialog(Component parent) throws HeadlessException {
		JDialog dialog = super.createDialog(parent);
		java.net.URL iconUrl = ResourceLocator.getDefaultUrl();
		if (iconUrl != null) // no icon where its resource is absent
		dialog.setIconImage(Toolkit.getDefaultToolkit().getImage(
				iconUrl));
		// Kept so that setDialogIcon can change the icon later; it is replaced each time a dialog
		// is created, so it refers to the latest one.
		this.dialog = dialog;
		return dialog;
	}

	@Override
	public int showOpenDialog(Component parent) {
		ConfigTable.setLegacyFlag(false);
		int result = super.showOpenDialog(parent);
		ConfigTable.setLegacyFlag(true);
		return result;
	}

	@Override
	public void approveSelection() {
		try {
			super.approveSelection();
			if (getSelectedFile() == null)
				return;
		} catch (HeadlessException e) {
			throw wrapException(e);
		}
	}

	@Override
	public void setFileSelectionMode(int mode) {
		try {
			super.setFileSelectionMode(mode);
			// Only directories-only mode adds a filter, and each such call adds a new
			// DirectoryOnlyFileFilter.
			if (mode == JFileChooser.DIRECTORIES_ONLY)
				addChoosableFileFilter(new DirectoryOnlyFileFilter());
		} catch (HeadlessException e) {
			throw wrapException(e);
		}
	}

	@Override
	public int showDialog(Component parent, String approveButtonText) {
		ConfigTable.setLegacyFlag(false);
		int result = super.showDialog(parent, approveButtonText);
		ConfigTable.setLegacyFlag(true);
		return result;
	}

	@Override
	public int showSaveDialog(Component parent) {
		ConfigTable.setLegacyFlag(false);
		int result = super.showSaveDialog(parent);
		ConfigTable.setLegacyFlag(true);
		return result;
	}

	public void setDialogIcon(String url) {
		Image image = Toolkit.getDefaultToolkit().getImage(
				ResourceLocator.toUrl(url));
		// Before the first dialog exists, the image is loaded but not applied.
		if (dialog != null)
		dialog.setIconImage(image);

	}

	@Override
	public void updateUI() {
		// Remembered so that the global look and feel can be restored after the UI delegate is
		// built.
		LookAndFeel old = UIManager.getLookAndFeel();
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable ex) {
			// When switching fails, old becomes null, so the background is left alone and there is
			// nothing to restore.
			old = null;
		}

		super.updateUI();

		if (old != null) {
			// The colour is read while the system look and feel is still installed.
			Color bg = UIManager.getColor(labels[1]);
			setBackground(bg);
			setOpaque(true);
			try {
				UIManager.setLookAndFeel(old);
			} catch (UnsupportedLookAndFeelException ignored) {
				Log.LOG.debug(Log.format(ignored));
			}
		}
	}

	public File resolveSelectedFile(FileExtension extension, boolean append) {
		// Requires a selected file, because getPath is called on it directly.
		return new File(extension.applyExtension(getSelectedFile().getPath(), append));
	}

	@Override
	@TypeUseAnnotation
	public DialogResult buildResult(DialogMode2 dialogMode, File defaultDirectory,
			String defaultFileName, List<FileChooser.ExtensionFilter> filters, Messages messages) {
		// This chooser cannot build a DialogResult, so every call throws.
		throw new UnsupportedException();
	}

	public static Path showFileDialog(String message, Path initialPath, Component parent) {
		// Directories only, with no default name, no filters and no extension appending.
		return ExtendedFileChooser.showFileDialogWithOptions(message, initialPath, null, parent, JFileChooser.DIRECTORIES_ONLY, null, false);
	}
	
	public static Path showFileDialogWithOptions(String message, Path initialPath, String defaultFileName,
			Component parent, int mode, List<?> fileTypes, boolean appendExtension) {
		// the filters are given as file filters, or as kinds of file (each then a filter of its own)
		List<MultiFilterFileFilter> filters = null;
		// A null list leaves filters null, which keeps the accept-all filter in runFileDialog;
		// items of any other type are skipped.
		if (fileTypes != null) {
			filters = new java.util.ArrayList<>();
			for (Object type : fileTypes) {
				if (type instanceof MultiFilterFileFilter filter) {
					filters.add(filter);
				} else if (type instanceof Change kind) {
					filters.add(new MultiFilterFileFilter(kind.getDottedExtension(), kind));
				}
			}
		}
		ExtendedFileChooser fileChooser = new ExtendedFileChooser();
		try {
			if (initialPath != null)
				fileChooser.setCurrentDirectory(initialPath.toFile());
		} catch (HeadlessException e) {
			throw wrapException(e);
		}
		try {
			if (!CollectionUtil.isBlank(defaultFileName)) {
				String s = defaultFileName;
				// The first extension of the last filter is used because runFileDialog ends up
				// selecting the last filter, so the preset name matches the preselected filter.
				if (appendExtension && !CollectionUtil.isEmpty(filters))
					s += "" + filters.get(filters.size() - 1).getFilters()[0];
				fileChooser.setSelectedFile(new File(s));
			}
		} catch (HeadlessException e) {
			throw wrapException(e);
		}
		fileChooser.setDialogTitle(message);
		// appendExtension arrives in runFileDialog as realFilesOnly.
		return fileChooser.runFileDialog(message, parent, mode, filters, appendExtension);
	}

	public Path runFileDialog(String title, Component parent, int type,
			List<MultiFilterFileFilter> filters, boolean realFilesOnly) {
		setMultiSelectionEnabled(false);
		try {
			setFileSelectionMode(type);
		} catch (HeadlessException e) {
			throw wrapException(e);
		}
		// The accept-all filter is offered only when no filter list was given.
		setAcceptAllFileFilterUsed(filters == null);
		if (filters != null) {
			// Each setFileFilter call replaces the selection, so the last filter in the list
			// starts out selected.
			for (Iterator<MultiFilterFileFilter> iterator = filters.iterator(); iterator.hasNext();)
				setFileFilter(iterator.next());
		}
		// The title is also used as the approve button's text.
		int result = showDialog(parent, title);
		try {
			// Cancel, error or closing the dialog all give null.
			if (result != JFileChooser.APPROVE_OPTION)
				return null;
		} catch (HeadlessException e) {
			throw wrapException(e);
		}
		File resultFile = getSelectedFile();
		MultiFilterFileFilter selectedFilter = null;
		if (getFileFilter() instanceof MultiFilterFileFilter)
			selectedFilter = (MultiFilterFileFilter) getFileFilter();
		// The accept-all and directory filters are not MultiFilterFileFilters, so they fall back
		// to FileExtension.ANY and the extension is left alone.
		if (selectedFilter == null) {
			selectedFilter = new MultiFilterFileFilter(labels[0],
					FileExtension.ANY);
			realFilesOnly = false;
		}
		Path resultPath = resultFile.toPath();
		try {
			if (realFilesOnly && !FileUtil.hasExtension(resultPath, selectedFilter.getFilters())) {
				// For example, if the user types "data" while a filter of ".csv" and ".tsv" is
				// selected, the path is handed to setExtension with ".csv". This path is returned
				// without toAbsolutePath.
				return FileUtil.setExtension(resultPath, selectedFilter.getFilters()[0], true);
			}
		} catch (HeadlessException e) {
			throw wrapException(e);
		}
		return resultPath.toAbsolutePath();
	}
	
	private static HeadlessException wrapException(HeadlessException cause) {
		// Returns the same exception, so each catch rethrows the original HeadlessException
		// unchanged.
		return cause;
	}
}
