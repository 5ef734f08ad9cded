package unnamed;

import java.util.EventObject;

/**
 * A change of the value of a panel.
 */
public class PanelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public PanelEvent(Object source) {
		super(source);
	}
}
