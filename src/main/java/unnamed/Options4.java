package unnamed;

import java.io.File;

/**
 * The import options of a format offered by the import dialog: whether its files can be placed
 * by a transform, whether the unit choice applies to them, whether the selection option is
 * offered, and which files it accepts.
 */
public interface Options4 {

	/** The position of the format among the formats of its kind. */
	int ordinal();

	/** The name of the format. */
	ResourceKey getLabel();

	/** The identifier of the format. */
	String getName();

	/** Whether a file of the format holds several models, whose items are not selected one by one. */
	boolean isComposite();

	/** Whether the tree of a file of the format is shown collapsed after the import. */
	boolean isAutoCollapse();

	/** The settings of the format (the format itself). */
	default Options4 getSettings() {
		return this;
	}

	/** The version level of the format's files. */
	int getLevel();

	/** Whether files of the format can be placed by a transform. */
	boolean allowsMultiple();

	/** Whether the format reads the file. */
	boolean accepts(File file);

	/** Whether the unit chosen in the import dialog applies to the format's files. */
	boolean isFolder();

	/** Whether the import dialog offers to select what is imported. */
	boolean requiresSave();
}
