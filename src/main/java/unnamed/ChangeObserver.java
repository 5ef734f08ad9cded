package unnamed;

/**
 * A change of the groups of a data set as the {@link ChangeListener4}s receive it: what changed,
 * what kind of change it is, and whether it needs no reload (a silent change).
 */
public class ChangeObserver {

	private final Object source;
	private final ChangeType kind;
	private final boolean silent;

	public ChangeObserver(Object source, ChangeType kind, boolean silent) {
		this.source = source;
		this.kind = kind;
		this.silent = silent;
	}

	/** What changed: a group, an item or a node. */
	public Object getSource() {
		return source;
	}

	public ChangeType getKind() {
		return kind;
	}

	public boolean isSilent() {
		return silent;
	}
}
