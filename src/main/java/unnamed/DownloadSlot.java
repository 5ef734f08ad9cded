package unnamed;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * A file queued in a {@link FileTable}: its type, its name and page, and its progress. A
 * progress above 0 is a percentage; 0 or less is the state at index {@code -progress} of
 * {@link #STATUSES}. A shared status of the tile rendering is held here as a static field with
 * its getter and setter.
 */
public class DownloadSlot {

	/** The states a progress of 0 or less stands for. */
	public static final ItemStatus[] STATUSES = ItemStatus.values();

	private static String status = "";

	private final FileTable owner;
	private final File file;
	private final ColorScheme type;
	private final String name;
	private final int pageNumber;
	private final ProgressPanel progressPanel = new ProgressPanel();
	private SourceTypes sourceType = SourceTypes.PLAIN;
	private int progress;
	private String statusText;
	private int row = -1;

	/**
	 * @param owner the table the file is queued in
	 * @param file the file
	 * @param type the kind of data of the file
	 * @param name the name the file is shown with
	 * @param pageNumber the page of the file that is processed
	 * @param progress the first progress (see the class comment)
	 * @param statusText the first status text
	 */
	public DownloadSlot(FileTable owner, File file, ColorScheme type, String name, int pageNumber, int progress,
			String statusText) {
		this.owner = owner;
		this.file = file;
		this.type = type;
		this.name = name;
		this.pageNumber = pageNumber;
		this.progress = progress;
		this.statusText = statusText;
	}

	public FileTable getOwner() {
		return owner;
	}

	public File getFile() {
		return file;
	}

	/** The name of the file without its extension. */
	public String getBaseName() {
		return FilenameUtils.getBaseName(file.getName());
	}

	/** The kind of the file, from its extension. */
	public Change getFormat() {
		return FileExtension.fromFile(file);
	}

	public ColorScheme getType() {
		return type;
	}

	/** Same as {@link #getType()}. */
	public ColorScheme getColorScheme() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public SourceTypes getSourceType() {
		return sourceType;
	}

	public void setSourceType(SourceTypes sourceType) {
		this.sourceType = sourceType;
	}

	public ProgressPanel getProgressPanel() {
		return progressPanel;
	}

	public int getProgress() {
		return progress;
	}

	/** Sets the progress and tells the table the row changed. */
	public void setProgress(int progress) {
		this.progress = progress;
		if (owner != null && row >= 0) {
			owner.notifyRowsUpdated(row, row);
		}
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatus(String statusText) {
		this.statusText = statusText;
		if (progressPanel.getLabel() != null) {
			progressPanel.getLabel().setText(statusText);
		}
	}

	/** The row of the file in its table, or -1 before it was added. */
	public int getState() {
		return row;
	}

	public void setState(int row) {
		this.row = row;
	}

	public static String getStatus() {
		return status;
	}

	/** Sets the shared status. */
	public static void finish(String value) {
		status = value;
	}
}
