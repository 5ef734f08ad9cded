package unnamed;

/**
 * The point cloud file formats: each is known by its file extension, its name in lower case.
 */
public enum ReadContext {
	PTS, PTX, XYZ, E57;

	private final FileExtension extension = new FileExtension(name().toLowerCase());

	public FileExtension getExtension() {
		return extension;
	}

	public FileExtension getFileExtension() {
		return extension;
	}

	public FileExtension getExtensionProvider() {
		return extension;
	}

	public String displayName() {
		return name();
	}
}
