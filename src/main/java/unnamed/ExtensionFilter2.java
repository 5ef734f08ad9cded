/*
 * Filename filter that accepts a name when the text after its last dot, lower-cased, is in the
 * extension set, or accepts every name when that set is null.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class ExtensionFilter2 implements FilenameFilter {
	private Set<String> extensions;

	public ExtensionFilter2(String... names) {
		Settings4[] settings = FileUtil.getSettings();
		// The set is kept only when names is non-null and FileUtil.getSettings() returns null; any
		// other case leaves it null, so every name is accepted.
		if (names != null) {
			this.extensions = new HashSet<>(Arrays.asList(names));
			if (settings == null) {
				return;
			}
		}

		this.extensions = null;
	}

	@Override
	public boolean accept(File dir, String fileName) {
		if (this.extensions == null) {
			return true;
		} else if (fileName != null && fileName.length() > 0) {
			// 46 is the dot: "photo.JPG" yields "jpg", while ".profile" (dot at 0) and "notes."
			// (dot last) are rejected; set entries must be lower-case to match.
			int pos = fileName.lastIndexOf(46);
			if (pos > 0 && pos < fileName.length() - 1) {
				String ext = fileName.substring(pos + 1).toLowerCase();
				return this.extensions.contains(ext);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
