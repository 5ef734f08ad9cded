package unnamed;

/**
 * A timed entry of a group of the planning: its number, a description, the time it was made at,
 * whether it is on, and its start and end (milliseconds).
 */
public class Entry {

	/** Shared guard entries, unset unless a caller sets them. */
	private static Entry[] guard;

	private final String id;
	private final String description;
	private final long time;
	private final boolean enabled;
	private final long start;
	private final long end;

	public Entry(String id, String description, long time, boolean enabled, long start, long end) {
		this.id = id;
		this.description = description;
		this.time = time;
		this.enabled = enabled;
		this.start = start;
		this.end = end;
	}

	public static Entry[] getGuard() {
		return guard;
	}

	public static void setGuard(Entry[] value) {
		guard = value;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public long getTime() {
		return time;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	/**
	 * @return the length of the entry in milliseconds
	 */
	public long getDuration() {
		return end - start;
	}
}
