package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * The entries of a directory that are listed: those that are not hidden.
 */
public class ListingFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return !file.isHidden();
	}
}
