package unnamed;

import java.io.File;

/**
 * A file to be loaded by an {@link ExportWorker}.
 */
public interface TaskProgress {

	/** The file loaded. */
	File getFile();

	/**
	 * Loads the file.
	 *
	 * @return the item read
	 */
	Item3 load() throws LoadException;
}
