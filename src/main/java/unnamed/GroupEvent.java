package unnamed;

/**
 * Notice that a group of the model changed: the object the change comes from (the document of the
 * group) and the key of the group, by which the views find what they show of it.
 */
public class GroupEvent extends PropertyHolder {
	private final Object source;
	private final PathKey key;

	public GroupEvent(Object source, PathKey key) {
		this.source = source;
		this.key = key;
	}

	/**
	 * @return the object the change comes from
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * @return the key of the group that changed
	 */
	public PathKey getKey() {
		return key;
	}
}
