package unnamed;

/**
 * The values an event carries, by key.
 */
public class Thing0 {
	private final PropertyStore values;

	public Thing0(PropertyStore values) {
		this.values = values != null ? values : new PropertyStore();
	}

	/**
	 * @return the value under the key, or null
	 */
	public Object get(String key) {
		return values.getValue(key);
	}
}
