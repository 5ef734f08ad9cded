package unnamed;

import java.util.EventObject;

/**
 * The event a task sends to its listeners ({@link ContextSource}); it carries the attributes of
 * the task (the task itself among them).
 */
public class DragEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final PropertyStore attributes;

	public DragEvent(PropertyStore attributes) {
		super(attributes);
		this.attributes = attributes;
	}

	public PropertyStore getAttributes() {
		return attributes;
	}
}
