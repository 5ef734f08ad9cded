package app.image;

/**
 * Where the data of a resource is kept.
 */
public enum StorageType {
	/** No storage: the resource has no data. */
	NULL,
	/** In memory only. */
	RAM,
	/** A file on disk. */
	FILE,
	/** An entry of a zip archive. */
	ZIP_STREAM,
	/** An entry inside the program's jar. */
	IN_JAR_STREAM;
}
