package unnamed;

import java.io.IOException;

/**
 * The archive could not be opened: its file does not exist.
 */
public class ArchiveOpenException extends IOException {

	private static final long serialVersionUID = 1L;

	private final transient ZipArchive archive;

	public ArchiveOpenException(ZipArchive archive) {
		super(String.valueOf(archive.getArchivePath()));
		this.archive = archive;
	}

	public ZipArchive getArchive() {
		return archive;
	}
}
