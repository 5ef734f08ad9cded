package unnamed;

/**
 * The model behind a view's camera: the viewer that shows the view's document.
 */
public interface CameraModel {
	/** The viewer of the view's document, or null when the view shows none. */
	DocumentViewer getViewer();
}
