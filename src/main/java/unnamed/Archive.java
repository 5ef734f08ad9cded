package unnamed;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import annotations2.TypeUseMarker;

/**
 * An archive of records, each written to a file of its own; also knows the extensions of the
 * images stored with it.
 */
public abstract class Archive {

	/** Extension of images with alpha. */
	public static final FileExtension X = new FileExtension(ImageFormat.PNG.getExtension());
	/** Extension of images without alpha. */
	public static final FileExtension Y = new FileExtension(ImageFormat.JPG.getExtension());

	/** Stream of the record file being written. */
	public @TypeUseMarker RandomAccessOutputStream output;
	/** Data stream over {@link #output}. */
	public @TypeUseMarker DataOutputStream dataOutput;
	/** The record file being written. */
	public @TypeUseMarker File file;

	/**
	 * Whether a file can be the data file of an archive: an existing, readable, non-empty file.
	 */
	public static boolean isValidFile(@TypeUseMarker File file) {
		return file != null && file.isFile() && file.canRead() && file.length() > 0;
	}

	/**
	 * The file a record is written to.
	 */
	public abstract File getFile(int recordIndex);

	/**
	 * Writes the current record.
	 *
	 * @param progress told of the progress, when given
	 * @return the bytes written
	 */
	public abstract long write(DataOutputStream out, @TypeUseMarker Consumer<?> progress) throws IOException;

	/**
	 * Reads the state of the archive again after a record was written.
	 *
	 * @param files whether the record files are listed again
	 * @param index whether the index is read again
	 */
	public abstract void refresh(boolean files, boolean index);
}
