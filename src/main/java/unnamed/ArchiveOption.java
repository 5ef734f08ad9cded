package unnamed;

/**
 * The options of opening a {@link ZipArchive}: open it at once, create the file when it is
 * missing, open it read only.
 */
public enum ArchiveOption implements Flag {
	AUTO_MOUNT,
	CREATE,
	READONLY;
}
