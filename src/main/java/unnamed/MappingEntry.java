package unnamed;

/**
 * What a rule maps a node to: the entry key of the rule and the kind of property it shows
 * ({@link PropertyKey3#ALL} for all of them).
 */
public class MappingEntry {

	public final EntryKey key;
	public final PropertyKey3 kind;

	public MappingEntry(EntryKey key, PropertyKey3 kind) {
		this.key = key;
		this.kind = kind;
	}

	/** The entry as text: its key and its kind. */
	public String describe() {
		return String.valueOf(key) + " " + (kind == null ? "" : kind.name());
	}

	@Override
	public String toString() {
		return describe();
	}
}
