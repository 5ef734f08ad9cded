package unnamed;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

import annotations2.TypeUseAnnotation;

/**
 * Names files after another file: with its extension.
 */
public final class FileNames {

	private final String extension;

	private FileNames(String extension) {
		this.extension = extension;
	}

	/**
	 * Names with the extension of a file.
	 */
	public static FileNames forFile(@TypeUseAnnotation File file) {
		return new FileNames(FilenameUtils.getExtension(file.getName()));
	}

	/**
	 * The name with this extension: in place of its own when replace is set, else added.
	 */
	public String name(@TypeUseAnnotation String name, boolean replace) {
		String base = replace ? FilenameUtils.removeExtension(name) : name;
		return extension.isEmpty() ? base : base + '.' + extension;
	}
}
