package unnamed;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A popup click passed up from a value binding to the components that hold it, collecting the bindings on the
 * way; the outermost one opens the menu of all of them.
 */
public class Selection extends MouseEvent {
	private static final long serialVersionUID = 1L;

	/** The bindings the click has passed, innermost first. */
	final List<ValueBinding<?>> owners = new ArrayList<>();

	public Selection(MouseEvent event) {
		super(event.getComponent(), event.getID(), event.getWhen(), event.getModifiersEx(), event.getX(),
				event.getY(), event.getXOnScreen(), event.getYOnScreen(), event.getClickCount(), event.isPopupTrigger(),
				event.getButton());
	}

	/** The bindings the click has passed. */
	public List<ValueBinding<?>> getSelectedItems() {
		return owners;
	}
}
