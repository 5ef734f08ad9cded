package unnamed;

import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * The kind of a stream's data, known from the name it is read under.
 */
public interface Metadata extends Change {

	/** No metadata: no extension. */
	Metadata NONE = new Extension("");
	/** Same as {@link #NONE}. */
	Metadata EMPTY = NONE;

	static @TypeUseAnnotation Metadata fromFileName(@TypeUseMarker String fileName) {
		String extension = FilenameUtils.getExtension(fileName);
		return extension == null || extension.isEmpty() ? NONE : new Extension(extension);
	}

	/**
	 * Metadata of one extension; equal to any kind with the same extension.
	 */
	final class Extension implements Metadata {
		private final String extension;

		Extension(String extension) {
			this.extension = Objects.requireNonNull(extension).toLowerCase();
		}

		@Override
		public String getExtension() {
			return extension;
		}

		@Override
		public String getDottedExtension() {
			return extension.isEmpty() ? "" : '.' + extension;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Change && extension.equals(((Change) o).getExtension());
		}

		@Override
		public int hashCode() {
			return Objects.hash(extension);
		}

		@Override
		public String toString() {
			return getDottedExtension();
		}
	}
}
