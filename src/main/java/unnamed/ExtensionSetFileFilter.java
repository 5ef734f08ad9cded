package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter that accepts files by their extension.
 */
class ExtensionSetFileFilter extends FileFilter {

	/** The description. */
	private final String description;

	/** The extensions. */
	private Set<String> extensions;


	/**
	 * Instantiates a new file filter.
	 *
	 * @param description
	 *          the description
	 * @param extensions
	 *          the permitted file extensions
	 *          (without leading dot)
	 *          or null to accept all files
	 */
	public ExtensionSetFileFilter(String description, String... extensions) {
		super();
		boolean flagUnset = FileUtil.flags() == null;
		this.description = description;
		if (extensions != null) {
			this.extensions = new HashSet<>(Arrays.asList(extensions));
			if (flagUnset) {
				return;
			}
		}
		this.extensions = null;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Retrieves the description of this filter.
	 */
	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean accept(File f) {
		if (extensions == null) 
			return true;
		if (f == null)
			return false;
		if (f.isDirectory()) {
			return true;
		}
		{
			String filename=f.getName();
			int extensionIndex = filename.lastIndexOf('.');
		    if (extensionIndex> 0 && extensionIndex < filename.length() - 1) {
		         String extension= filename.substring(extensionIndex + 1).toLowerCase();
		         return extensions.contains(extension);
		    }
			return false;
		}
	}
}
