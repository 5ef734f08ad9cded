package unnamed;

/**
 * An entry of a file that describes the data of another: the display mode it is shown in, the
 * entry it was made from (its origin) and the one split off it (its child), the attribute that
 * shows it and the metadata of the data. Settings that are not made on an entry come from its
 * origin.
 */
public abstract class MetadataEntry extends FileEntry4 {

	private DisplayMode2 displayMode;
	private MetadataEntry origin;
	private Attribute attribute;
	private Metadata metadata;

	/** The entry split off this one, or null. */
	protected MetadataEntry child;

	protected MetadataEntry(DisplayMode2 displayMode, MetadataEntry origin, long start, long end) {
		super(start, end);
		this.displayMode = displayMode;
		this.origin = origin;
	}

	protected MetadataEntry(MetadataEntry other) {
		super(other);
		this.displayMode = other.displayMode;
		this.origin = other.origin;
		this.attribute = other.attribute;
		this.metadata = other.metadata;
	}

	/** Whether the entry is shown. */
	public abstract boolean isVisible();

	/** A new entry split off this one for the heavy data, added beside it. */
	public abstract MetadataEntry split(HeavyDataNode heavyData);

	/** The attribute that gives the entry's values. */
	public abstract Attribute getAccessor();

	/** The layout the entry is shown in. */
	public abstract Container2 getLayout();

	public DisplayMode2 getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(DisplayMode2 displayMode) {
		this.displayMode = displayMode;
	}

	public MetadataEntry getOrigin() {
		return origin;
	}

	public void setOrigin(MetadataEntry origin) {
		this.origin = origin;
	}

	public MetadataEntry getChild() {
		return child;
	}

	/** The attribute that shows the entry: its own, else its origin's, else null. */
	public Attribute getAttribute() {
		if (attribute != null) {
			return attribute;
		}
		return origin != null && origin != this ? origin.getAttribute() : null;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	/** The metadata of the data: the entry's own, else its origin's, else {@link Metadata#EMPTY}. */
	public Metadata getMetadata() {
		if (metadata != null) {
			return metadata;
		}
		return origin != null && origin != this ? origin.getMetadata() : Metadata.EMPTY;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}
}
