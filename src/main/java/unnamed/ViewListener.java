package unnamed;

import java.util.EventListener;

/**
 * Told when the settings of a view change.
 */
public interface ViewListener extends EventListener {

	void viewChanged(ViewSettings settings);
}
