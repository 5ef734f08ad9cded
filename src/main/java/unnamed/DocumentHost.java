package unnamed;

/**
 * A panel that shows a document: the viewport the document is shown in.
 */
public interface DocumentHost {

	/** The viewport the document is shown in, or null when it is not shown. */
	Viewport2 getViewable();
}
