/*
 * Accepts directories and any file whose lowercased name ends with the extension from
 * Attribute.EXTENSION_TYPE.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

class ExtensionFileFilter implements FileFilter {
	
	@Override
	public boolean accept(File pathname) {
		// Directories pass so callers can recurse into them during a directory scan.
		if (pathname.isDirectory() || (pathname.getName().toLowerCase().endsWith(Attribute.EXTENSION_TYPE.getExtension()))) {
			return true;
		}
		return false;
	}
	
}
