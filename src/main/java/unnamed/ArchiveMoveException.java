package unnamed;

import java.io.IOException;
import java.nio.file.Path;

/**
 * A file of an archive could not be moved.
 */
public class ArchiveMoveException extends IOException {

	private static final long serialVersionUID = 1L;

	private final transient ZipArchive archive;
	private final transient Path source;
	private final transient Path target;

	public ArchiveMoveException(ZipArchive archive, Path source, Path target, IOException cause) {
		super(archive.getArchivePath() + ": " + source + " -> " + target, cause);
		this.archive = archive;
		this.source = source;
		this.target = target;
	}

	public ZipArchive getArchive() {
		return archive;
	}

	public Path getSource() {
		return source;
	}

	public Path getTarget() {
		return target;
	}
}
