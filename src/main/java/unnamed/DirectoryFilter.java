package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the folders of a directory (the profiles the directory list shows).
 */
class DirectoryFilter implements FileFilter {

	final DirectoryComboBox owner;

	DirectoryFilter(DirectoryComboBox owner) {
		this.owner = owner;
	}

	@Override
	public boolean accept(File file) {
		return file.isDirectory();
	}
}
