package app.image;

import java.nio.file.Path;

import unnamed.Document3;
import unnamed.FileExtension;
import unnamed.Item6;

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

	/**
	 * Where the data of the item is kept: nowhere for no item, in memory while its document has
	 * no file, else in the document's file (an entry of it when the file is a zip archive).
	 */
	public static StorageType fromItem(Item6 item) {
		if (item == null) {
			return NULL;
		}
		Document3 document = item.getDocument();
		Path file = document == null ? null : document.getFilePath();
		if (file == null) {
			return RAM;
		}
		return "zip".equals(FileExtension.fromPath(file).getExtension()) ? ZIP_STREAM : FILE;
	}
}
