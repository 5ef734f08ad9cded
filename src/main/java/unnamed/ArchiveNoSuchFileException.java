package unnamed;

import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

/**
 * A file of an archive does not exist.
 */
public class ArchiveNoSuchFileException extends IOException {

	private static final long serialVersionUID = 1L;

	private final transient ZipArchive archive;
	private final transient Path path;

	public ArchiveNoSuchFileException(ZipArchive archive, Path path, NoSuchFileException cause) {
		super(archive.getArchivePath() + ": " + path, cause);
		this.archive = archive;
		this.path = path;
	}

	public ZipArchive getArchive() {
		return archive;
	}

	public Path getPath() {
		return path;
	}
}
