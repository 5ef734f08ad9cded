package unnamed;

import java.io.File;

/**
 * Thrown when a model file could not be loaded.
 */
public class LoadException extends Exception {

	private static final long serialVersionUID = 1L;

	private final File file;

	public LoadException(File file) {
		super(file == null ? null : file.getPath());
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
