package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import annotations2.TypeUseAnnotation;

/**
 * A kind of file, known by its extension: the metadata of a stream, and the filter of file
 * choosers.
 */
public interface Change {

	/** No kind at all: no extension, and streams are read as they are. */
	Change EMPTY = new NoneFormat();
	/** The kind of plain data. */
	Change DEFAULT = EMPTY;

	/**
	 * The extension, without its dot.
	 */
	@TypeUseAnnotation String getExtension();

	/**
	 * The extension with its dot.
	 */
	@TypeUseAnnotation String getDottedExtension();

	/**
	 * The file chooser filter of this kind.
	 */
	default MultiFilterFileFilter getType() {
		return new MultiFilterFileFilter(toString(), this);
	}

	/**
	 * The glob pattern matching file names of this kind.
	 */
	default String getPattern() {
		return "*" + getDottedExtension();
	}

	/**
	 * Whether the file's name ends with this kind's extension.
	 */
	default boolean accepts(@TypeUseAnnotation File file) {
		return file.getName().toLowerCase().endsWith(getDottedExtension().toLowerCase());
	}

	/**
	 * The name with this kind's extension: replacing the extension it has, or appended when the
	 * name does not end with it yet.
	 */
	default String applyExtension(@TypeUseAnnotation String name, boolean replace) {
		String dotted = getDottedExtension();
		if (name.toLowerCase().endsWith(dotted.toLowerCase())) {
			return name;
		}
		if (replace) {
			int dot = name.lastIndexOf('.');
			int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
			if (dot > separator) {
				name = name.substring(0, dot);
			}
		}
		return name + dotted;
	}

	/**
	 * The stream of data of this kind, as its readers take it.
	 */
	default InputStream wrapStream(@TypeUseAnnotation InputStream stream) throws IOException {
		return stream;
	}
}
