package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter that accepts files with a given base name.
 */
class FileNameMatcher implements FilenameFilter {
    /** Owner data set. */
    final DataSet parent;
    /** The filebase to match. */
    private final String expectedName;

    /**
     * Creates a new <code>FileNameMatcher</code> instance.
     * 
     * @param parent       the data set which owns the filter.
     * @param expectedName the filebase of the files which should match.
     */
    FileNameMatcher(DataSet parent, String expectedName) {
	this.parent = parent;
	this.expectedName = expectedName;
    }

    /**
     * Checks whether the specified <code>filename</code> matches the
     * <code>expectedName</code>.
     * 
     * @see FilenameFilter#accept(File, String)
     */
    @Override
    public boolean accept(File dir, String filename) {
	// Only the base name is trimmed; expectedName is compared as given and case-sensitively, so it
	// must already be trimmed. A null expectedName never matches.
	return FileUtil.getBaseName(filename).trim().equals(expectedName);
    }
}
