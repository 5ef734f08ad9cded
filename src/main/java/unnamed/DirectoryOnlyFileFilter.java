package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * An implementation of <code>FileFilter</code> that filters directory names
 * only.
 */
public class DirectoryOnlyFileFilter extends FileFilter {

	/** The description. */
	private static final String description;

	// Decodes the description text.
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length != 0) do {
			int key;
			switch (i % 7) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 100;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 121;
					break;
				case 4:
					key = 2;
					break;
				case 5:
					key = 12;
					break;
				default:
					key = 91;
					break;
			}
			chars[i] = (char) (chars[i] ^ (86 ^ key));
		} while (++i < chars.length);
		description = new String(chars).intern();
	}

	/**
	 * {@inheritDoc}
	 *
	 * Accepts directory only.
	 */
	@Override
	public boolean accept(File file) {
		return file.isDirectory();
	}	// accept

	/**
	 * {@inheritDoc}
	 *
	 * Retrieves the description of this filter.
	 */
	@Override
	public String getDescription() {
		return description;
	}	// getDescription
	
}
