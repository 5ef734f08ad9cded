package unnamed;

/**
 * The special roots of a document's model (recycle bin, subscriptions, imported files ...) and the
 * source a change of the model comes from. Each special root is a group under the model's root
 * (see {@link DataSet#getRootItem(ChangeSource)}) whose id is {@link #getId()}.
 */
public enum ChangeSource {
	NULL,
	AutoloadFiles,
	ConnectedImports,
	DacElements,
	ImportedFiles,
	PlanningImports,
	RecycleBin,
	Subscriptions,
	TagElements,
	ValidationProcess,
	ViewportObjects;

	/** The code of the source, as stored with the groups. */
	public String getCode() {
		return name();
	}

	/** The number of the source. */
	public int getValue() {
		return ordinal();
	}

	/** The id of the special root group of the source (0 for none, negative for the others). */
	public int getId() {
		return -ordinal();
	}

	/** Whether {@code group} lies under the special root of this source. */
	public boolean contains(Item3 group) {
		for (Item3 g = group; g != null; g = g.getParent()) {
			if (g.getOrigin() == this && this != NULL) {
				return true;
			}
		}
		return false;
	}

	/** The source of the files of an import: those chosen by the user, else those loaded automatically. */
	public static ChangeSource of(boolean userChange) {
		return userChange ? ImportedFiles : AutoloadFiles;
	}
}
