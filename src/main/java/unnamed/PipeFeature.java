package unnamed;

/**
 * The keys of the properties an arc pipe adds to those of an elbow: the height (wall thickness)
 * of the pipe.
 */
public enum PipeFeature implements PropertyKey3 {
	HEIGHT(PropertyType.LENGTH);

	private final PropertyType type;

	PipeFeature(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getType() {
		return type;
	}
}
