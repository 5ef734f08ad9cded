package unnamed;

/**
 * Event of the project tree sent to the {@link Observer2}s: the values it carries by key (the
 * element concerned, the entry, where it moved from).
 */
public class TreeEvent extends Event2 {

	private final PropertyStore source;

	public TreeEvent(PropertyStore source) {
		this.source = source != null ? source : new PropertyStore();
	}

	public PropertyStore getSource() {
		return source;
	}

	/**
	 * @return the values of the event, by key
	 */
	public Thing0 getContext() {
		return new Thing0(source);
	}
}
