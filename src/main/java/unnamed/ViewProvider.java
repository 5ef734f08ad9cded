package unnamed;

import java.awt.Component;

/**
 * A panel that shows a view: the viewport it reports its state with, and the component it shows.
 */
public interface ViewProvider {

	/** The viewport of the view, or null when it has none. */
	Viewport2 getStatus();

	/** The component that shows the view. */
	Component getDisplayComponent();
}
