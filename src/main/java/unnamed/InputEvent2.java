package unnamed;

import geometry.Matrix4Double;

/**
 * An event of the edition of a scene element, as handed to its pieces: what happened, the transform the
 * edition started from, and the data of the event.
 */
public class InputEvent2 {

	private final EditionEvent eventType;
	private final Matrix4Double baseTransform;
	private final PropertyStore data;

	public InputEvent2(EditionEvent eventType, Matrix4Double baseTransform, PropertyStore data) {
		this.eventType = eventType;
		this.baseTransform = baseTransform;
		this.data = data != null ? data : new PropertyStore();
	}

	public EditionEvent getEventType() {
		return eventType;
	}

	public Matrix4Double getBaseTransform() {
		return baseTransform;
	}

	public PropertyStore getData() {
		return data;
	}
}
