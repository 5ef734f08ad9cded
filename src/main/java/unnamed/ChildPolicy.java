package unnamed;

/**
 * How a wrapped item treats the points of the item it wraps: isolates them, excludes them or ignores them.
 */
public enum ChildPolicy implements PropertyKey3 {
	ISOLATE,
	EXCLUDE,
	IGNORE
}
