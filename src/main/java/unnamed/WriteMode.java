package unnamed;

import java.nio.file.OpenOption;
import java.nio.file.StandardOpenOption;

/**
 * How a file of a {@link ZipArchive} is opened for writing: emptied (and created when missing),
 * or appended to (and created when missing). The directories above the file are created.
 */
public enum WriteMode {
	CREATE_OR_TRUNCATE(StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE),
	APPEND_OR_CREATE(StandardOpenOption.CREATE, StandardOpenOption.APPEND, StandardOpenOption.WRITE);

	private final OpenOption[] options;

	WriteMode(OpenOption... options) {
		this.options = options;
	}

	/** The options a file is opened with. */
	public OpenOption[] toOpenOptions() {
		return options.clone();
	}

	/** Whether the directories above the file are created. */
	public boolean createsParents() {
		return true;
	}
}
