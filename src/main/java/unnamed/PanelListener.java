package unnamed;

import java.util.EventListener;

/**
 * Told when the value of a panel changes.
 */
public interface PanelListener extends EventListener {

	void panelChanged(PanelEvent event);
}
