package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * An implementation of FileFilter that keeps all file filters for a particular
 * group of file types.
 */
public class MultiFilterFileFilter extends FileFilter {

	/** The file type group. */
	protected ElementType2 group;

	/** The file filters. */
	protected Change[] filters;

	/** The description. */
	protected String description;

	/**
	 * Constructs a file filter with a given list of custom filters.
	 *
	 * @param filters
	 *          a list of filter the is a member of this filter group
	 * @param description
	 *          the filter's description
	 */
	public MultiFilterFileFilter(String description, Change... filters) {
		this(null, description);
		this.filters = filters.clone();
	}

	/**
	 * Constructs a file filter associated with a file type group.
	 *
	 * @param group
	 *          the group of file types the filter belongs to
	 */
	public MultiFilterFileFilter(ElementType2 group, String description) {
		super();
		int[] flags = RuntimeFlags.get();
		this.group = group;
		if (group != null) {
			this.filters = group.getTypes();
		}
		if (description == null) {
			this.description = filters[0].toString();
			if (flags != null) {
				return;
			}
		}
		this.description = description;
	}

	/**
	 * Retrieves the file type group for the file filter.
	 *
	 * @return the file type group
	 */
	public ElementType2 getGroup() {
		return group;
	}

	/**
	 * Returns the description of this filter.
	 *
	 * @return the description
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * Retrieves the list of filter that belongs to this filter group.
	 *
	 * @return a list of filter
	 */
	public Change[] getFilters() {
		return filters;
	}

	/**
	 * Accepts directories and all the files whose extension matches one of the
	 * filters of this filter group.
	 *
	 * @param file
	 *          the file being tested
	 * @return <code>true</code> if the file is accepted by this filter
	 *         group; <code>false</code> otherwise
	 */
	@Override
	public boolean accept(File file) {
		int[] flags = RuntimeFlags.get();
		if (file.isDirectory()) {
			return true;
		} else {
			FileExtension fileFilter=FileExtension.fromFileName(file.getName());
			boolean acc = false;
			boolean checked = flags != null;
			for (int i = 0, length = filters.length; !acc && (!checked || i < length); i += 1) {
				checked = true;
				if (fileFilter.equals(filters[i])) {
					acc = true;
				}
			}
			return acc;
		}
	}
}
