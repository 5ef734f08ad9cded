package unnamed;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.JFileChooser;

/**
 * The program's file dialogs: the platform's file dialog (shown through JavaFX while a modal
 * Swing dialog holds the Swing windows), and a Swing file chooser. The directory of the last
 * choice is remembered and the next dialog opens there when it is given no directory.
 */
public final class FileDialogs {

	/** How long to wait for the JavaFX thread to start showing a dialog. */
	private static final long START_TIMEOUT_SECONDS = 30;

	private static String path = "";

	private FileDialogs() {
	}

	/** The directory the next dialog opens in when it is given none ("" for none). */
	public static synchronized String getPath() {
		return path;
	}

	public static synchronized void setPath(String value) {
		path = value == null ? "" : value;
	}

	/** The name of the Swing window that has the focus, or null. */
	public static String focusedWindowName() {
		Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
		return window == null ? null : window.getName();
	}

	/** Shows the platform's file dialog with the filters. */
	public static DialogResult show(DialogMode2 mode, File initialFile, List<ExtensionFilter> filters) {
		return show(mode, initialFile, null, filters, null, null);
	}

	/** Same as {@link #show(DialogMode2, File, List)}. */
	public static DialogResult showDialog(DialogMode2 mode, File initialFile, List<ExtensionFilter> filters) {
		return show(mode, initialFile, filters);
	}

	/** Shows the platform's file dialog with no filter and gives the (first) file chosen, or null. */
	public static File showDialog(DialogMode2 mode, File initialFile, Messages title) {
		return show(mode, initialFile, null, null, null, title).getFile();
	}

	/** Same as {@link #show(DialogMode2, File, String, List, ExtensionFilter, Messages)}. */
	public static DialogResult showDialogWithFilters(DialogMode2 mode, File initialFile, String defaultFileName,
			List<ExtensionFilter> filters, ExtensionFilter defaultFilter, Messages title) {
		return show(mode, initialFile, defaultFileName, filters, defaultFilter, title);
	}

	/**
	 * Shows the platform's file dialog.
	 *
	 * @param mode what the user may pick
	 * @param initialFile the directory (or a file in the directory) the dialog opens in, or null
	 * @param defaultFileName the name the dialog proposes, or null
	 * @param filters the filters offered (a null one is skipped), or null
	 * @param defaultFilter the filter selected at first, or null
	 * @param title the title of the dialog, or null
	 * @return the result; {@link DialogResult#CANCELLED} when the dialog was cancelled or could
	 *         not be shown (the failure is logged)
	 */
	public static DialogResult show(DialogMode2 mode, File initialFile, String defaultFileName,
			List<ExtensionFilter> filters, ExtensionFilter defaultFilter, Messages title) {
		FileDialogs dialogs = new FileDialogs();
		try {
			startPlatform();
			ModalTaskRunner<DialogResult> runner = new ModalTaskRunner<>(dialogs,
					() -> dialogs.run(mode, initialFile, defaultFileName, filters, defaultFilter, title));
			DialogResult result = runner.awaitResult(START_TIMEOUT_SECONDS, TimeUnit.SECONDS);
			return result == null ? DialogResult.CANCELLED : result;
		} catch (Exception e) {
			Log.error(e, Log.describe(e));
			return DialogResult.CANCELLED;
		}
	}

	/**
	 * Shows a Swing file chooser of the mode.
	 *
	 * @return the file chosen, or null when the chooser was cancelled
	 */
	public static File pickFile(DialogMode2 mode, File initialFile, Messages title) {
		ExtendedFileChooser chooser = new ExtendedFileChooser(initialDirectory(initialFile));
		if (title != null) {
			chooser.setDialogTitle(title.toString());
		}
		chooser.setMultiSelectionEnabled(mode == DialogMode2.OPEN_MULTIPLE);
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		remember(file);
		return file;
	}

	/** Runs on the JavaFX thread. */
	private DialogResult run(DialogMode2 mode, File initialFile, String defaultFileName,
			List<ExtensionFilter> filters, ExtensionFilter defaultFilter, Messages title) {
		FileChooser chooser = new FileChooser();
		if (title != null) {
			chooser.setTitle(title.toString());
		}
		File directory = initialDirectory(initialFile);
		if (directory != null) {
			chooser.setInitialDirectory(directory);
		}
		if (!CollectionUtil.isBlank(defaultFileName)) {
			chooser.setInitialFileName(defaultFileName);
		} else if (initialFile != null && initialFile.isFile()) {
			chooser.setInitialFileName(initialFile.getName());
		}
		if (filters != null) {
			filters.stream().filter(Objects::nonNull).forEach(chooser.getExtensionFilters()::add);
		}
		if (defaultFilter != null && chooser.getExtensionFilters().contains(defaultFilter)) {
			chooser.setSelectedExtensionFilter(defaultFilter);
		}
		List<File> files = new ArrayList<>();
		if (mode == DialogMode2.OPEN_MULTIPLE) {
			List<File> chosen = chooser.showOpenMultipleDialog(null);
			if (chosen != null) {
				files.addAll(chosen);
			}
		} else {
			File chosen = chooser.showOpenDialog(null);
			if (chosen != null) {
				files.add(chosen);
			}
		}
		if (!files.isEmpty()) {
			remember(files.get(0));
		}
		return new DialogResult(files, chooser.getSelectedExtensionFilter());
	}

	/** The existing directory a dialog opens in: the file's, else the remembered one, else none. */
	private static File initialDirectory(File initialFile) {
		File directory = initialFile;
		if (directory != null && !directory.isDirectory()) {
			directory = directory.getParentFile();
		}
		if ((directory == null || !directory.isDirectory()) && !getPath().isEmpty()) {
			directory = new File(getPath());
		}
		return directory != null && directory.isDirectory() ? directory : null;
	}

	private static void remember(File file) {
		if (file != null && file.getParentFile() != null) {
			setPath(file.getParentFile().getPath());
		}
	}

	/** Starts the JavaFX platform unless it runs already, and keeps it running without windows. */
	private static void startPlatform() {
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// the platform runs already
		}
		Platform.setImplicitExit(false);
	}
}
