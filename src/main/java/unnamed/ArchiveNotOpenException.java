package unnamed;

import java.io.IOException;

/**
 * The archive is not open.
 */
public class ArchiveNotOpenException extends IOException {

	private static final long serialVersionUID = 1L;

	private final transient ZipArchive archive;

	public ArchiveNotOpenException(ZipArchive archive) {
		super(String.valueOf(archive.getArchivePath()));
		this.archive = archive;
	}

	public ZipArchive getArchive() {
		return archive;
	}
}
