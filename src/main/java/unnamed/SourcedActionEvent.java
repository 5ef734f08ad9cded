package unnamed;

import java.awt.event.ActionEvent;

/**
 * An action event that also tells where the action comes from (the object that started it, which
 * may differ from the source of the event).
 */
public class SourcedActionEvent extends ActionEvent {

	private static final long serialVersionUID = 1L;

	private final transient Object origin;

	public SourcedActionEvent(Object source, Object origin, int id, String command) {
		super(source, id, command);
		this.origin = origin;
	}

	public Object getOrigin() {
		return origin;
	}
}
