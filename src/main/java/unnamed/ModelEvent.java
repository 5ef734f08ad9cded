package unnamed;

/**
 * An event of the element model: what happened (a detection starting or finishing...) to which
 * element, with the values that describe it, by key.
 */
public class ModelEvent extends PropertyStore {

	private final DetectionEventType type;
	private final Layer layer;

	public ModelEvent(DetectionEventType type, Layer layer) {
		this.type = type != null ? type : DetectionEventType.UNDEFINED;
		this.layer = layer;
	}

	public DetectionEventType getType() {
		return type;
	}

	/** The element the event is about; null for an event of the whole model. */
	public Layer getLayer() {
		return layer;
	}
}
