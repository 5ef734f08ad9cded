package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Which paths a walk through a {@link ZipArchive} gives: the files only, or the files and the
 * directories.
 */
public enum WalkMode {
	FILES,
	BOTH;

	/** The paths of the walk that this mode keeps. */
	public Stream<Path> apply(Stream<Path> paths) {
		if (this == FILES) {
			return paths.filter(Files::isRegularFile);
		}
		return paths;
	}

	/** Whether the walk stays in the directory it starts in (it never does). */
	public boolean isShallow() {
		return false;
	}
}
