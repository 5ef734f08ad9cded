package unnamed;

/**
 * Finds the coordinate system the values of an accessor are given in.
 */
public final class FrameResolver {
	private FrameResolver() {
	}

	/** The coordinate system of the accessor: the path of a document, null (the world) for anything else. */
	public static PathKey resolve(Accessor accessor) {
		return accessor instanceof Document2 ? ((Document2) accessor).getPathKey() : null;
	}
}
