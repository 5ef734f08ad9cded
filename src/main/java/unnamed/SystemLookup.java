package unnamed;

/**
 * Finds the coordinate system that the values of an accessor are given in.
 */
public final class SystemLookup {

	private SystemLookup() {
	}

	/**
	 * The coordinate system of the accessor: the accessor itself when it is a key, the key of the
	 * item it is, or null (world coordinates) for any other accessor.
	 */
	public static PathKey forAccessor(Accessor accessor) {
		if (accessor instanceof PathKey) {
			return (PathKey) accessor;
		}
		if (accessor instanceof Document2) {
			return ((Document2) accessor).getPathKey();
		}
		return null;
	}
}
