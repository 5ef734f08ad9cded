package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;

/**
 * What the user did in a file dialog: whether a choice was confirmed, the files chosen and the
 * filter that was selected.
 */
public class DialogResult {

	/** The result of a dialog that was cancelled. */
	public static final DialogResult CANCELLED = new DialogResult(null, null);

	private final List<File> files;
	private final ExtensionFilter selectedFilter;

	/**
	 * @param files the files chosen; null or empty when the dialog was cancelled
	 * @param selectedFilter the filter selected when the dialog was closed, or null
	 */
	public DialogResult(List<File> files, ExtensionFilter selectedFilter) {
		this.files = files == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(files));
		this.selectedFilter = selectedFilter;
	}

	/** Whether the user confirmed a choice of at least one file. */
	public boolean isApproved() {
		return !files.isEmpty();
	}

	/** Same as {@link #isApproved()}. */
	public boolean isConfirmed() {
		return isApproved();
	}

	public List<File> getFiles() {
		return files;
	}

	/** The first file chosen, or null. */
	public File getFile() {
		return files.isEmpty() ? null : files.get(0);
	}

	public ExtensionFilter getSelectedFilter() {
		return selectedFilter;
	}
}
