package unnamed;

/**
 * The context of a view that its elements are drawn in.
 */
public interface ViewContext {

	/** The attribute (camera, station) the view is placed at, or null. */
	Attribute getAttribute();
}
