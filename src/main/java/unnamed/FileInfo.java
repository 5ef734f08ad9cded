package unnamed;

import java.io.File;

/**
 * What is known about the name of a file an entry refers to.
 */
public final class FileInfo {

	/** The characters that no file name may hold on the common systems. */
	private static final String FORBIDDEN = "\\/:*?\"<>|";

	private final String name;

	private FileInfo(String name) {
		this.name = name;
	}

	public static FileInfo fromFile(File file) {
		return new FileInfo(file == null ? null : file.getName());
	}

	/** Whether the name is missing, blank or holds a character no file name may hold. */
	public boolean needsWarning() {
		if (name == null || name.trim().isEmpty()) {
			return true;
		}
		for (char c : name.toCharArray()) {
			if (c < ' ' || FORBIDDEN.indexOf(c) >= 0) {
				return true;
			}
		}
		return false;
	}
}
