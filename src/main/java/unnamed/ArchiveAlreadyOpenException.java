package unnamed;

import java.io.IOException;

/**
 * The archive is open already (in this program).
 */
public class ArchiveAlreadyOpenException extends IOException {

	private static final long serialVersionUID = 1L;

	private final transient ZipArchive archive;

	public ArchiveAlreadyOpenException(ZipArchive archive) {
		super(String.valueOf(archive.getArchivePath()));
		this.archive = archive;
	}

	public ZipArchive getArchive() {
		return archive;
	}
}
