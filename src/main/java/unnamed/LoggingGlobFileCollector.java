/*
 * Gathers, during a directory walk, the absolute paths of visited files and directories whose last
 * name element is accepted, taking every named entry when no matcher was built. Entries go into
 * the public matches list in walk order. Read failures are reported and skipped rather than ending
 * the walk.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

public class LoggingGlobFileCollector extends SimpleFileVisitor<Path> {
	private final PathMatcher matcher;
	private int matchCount = 0;

	public List<String> matches = new ArrayList<String>();
	private static final String globPrefix;

	public void reset() {
	}

	public LoggingGlobFileCollector(final String pattern) {
		// without its syntax prefix (hidden, empty) the pattern is missing: every name is taken
		this.matcher = globPrefix.isEmpty() ? null : FileSystems.getDefault().getPathMatcher(globPrefix + pattern);
		this.matches.clear();
	}

	// Records the absolute path when its file name matches the pattern.
	void collect(final Path file) {
		final Path name = file.getFileName();
		// A null name, as for a root path, is skipped even when every name is taken.
		if (name != null && (this.matcher == null || this.matcher.matches(name))) {
			this.matchCount++;
			this.matches.add(file.toAbsolutePath().toString());
		}
	}

	@Override
	public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
		this.collect(file);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) {
		this.collect(dir);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFileFailed(final Path file, final IOException exc) {
		// A failure goes to Log.LOG when it is set, and is also echoed to standard output only
		// when ZipUtils holds a passphrase; without a logger it goes to standard output alone.
		final String passphrase = ZipUtils.getPassphrase();
		if (Log.LOG != null) {
			Log.LOG.error(exc);
			if (passphrase != null) {
				System.out.println(exc);
			}
		} else {
			System.out.println(exc);
		}
		return FileVisitResult.CONTINUE;
	}
	static {
		final int[] mask = { 37, 90, 78, 49, 9, 65, 19 };
		final char[] chars = "".toCharArray();
		int j = 0;
		if (chars.length != 0) do {
			chars[j] ^= 120 ^ mask[j % 7];
			j++;
		} while (j < chars.length);
		globPrefix = new String(chars).intern();
	}
}
