package unnamed;

/**
 * A row of an event tree: the element of the model it is about and the target it acts on.
 */
public class EventItem implements ItemTarget, MenuProvider {

	private final EventElement element;
	private final ActionTarget actionTarget;

	public EventItem(EventElement element, ActionTarget actionTarget) {
		this.element = element;
		this.actionTarget = actionTarget;
	}

	public EventElement getElement() {
		return element;
	}

	public ActionTarget getActionTarget() {
		return actionTarget;
	}
}
