package unnamed;

/**
 * The kinds of archive the program writes; the extension of a kind is its name in lower case.
 */
public enum ArchiveType {
	MSZ;

	public FileExtension getFileExtension() {
		return new FileExtension(name().toLowerCase());
	}
}
