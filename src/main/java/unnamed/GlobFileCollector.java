/*
 * Gathers, during a directory walk, the absolute path of each visited file and directory whose
 * last name element matches a pattern fixed at construction. visitFile and preVisitDirectory both
 * hand the entry to collect, which appends hits to the public matches list in walk order. Entries
 * that cannot be read are printed to standard error and the walk goes on.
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

public class GlobFileCollector extends SimpleFileVisitor<Path> {
	private final PathMatcher matcher;
	private int matchCount = 0;

	public List<String> matches = new ArrayList<String>();
	private static final String globPrefix;

	public void reset() {
	}

	public GlobFileCollector(final String pattern) {
		// getPathMatcher takes a syntax:pattern string and throws IllegalArgumentException
		// otherwise, so globPrefix plus pattern must form one.
		this.matcher = FileSystems.getDefault().getPathMatcher(globPrefix + pattern);
		this.matches.clear();
	}

	// Records the absolute path when its file name matches the pattern.
	void collect(final Path file) {
		final Path name = file.getFileName();
		// getFileName is null for a root such as /, so a walk started at a root never records the
		// root itself.
		if (name != null && this.matcher.matches(name)) {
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
		System.err.println(exc);
		return FileVisitResult.CONTINUE;
	}
	static {
		final int[] mask = { 84, 73, 21, 53, 59, 4, 98 };
		final char[] chars = "".toCharArray();
		int j = 0;
		if (chars.length != 0) do {
			chars[j] ^= 99 ^ mask[j % 7];
			j++;
		} while (j < chars.length);
		globPrefix = new String(chars).intern();
	}
}
