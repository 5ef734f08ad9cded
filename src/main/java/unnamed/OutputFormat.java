package unnamed;

/**
 * The formats point clouds are written in; each is kept in a folder of its own name in lower case.
 */
public enum OutputFormat {
	FORMAT_POINT_CLOUD_DEFAULT;

	public String getFolderName() {
		return name().toLowerCase();
	}
}
