package unnamed;

import java.util.EventListener;

/**
 * Hears when the path chosen in a path field changes.
 */
public interface DataListener2 extends EventListener {

	/** The path changed; the triple holds the field that changed first. */
	void onPathChanged(ValueTriple event);
}
