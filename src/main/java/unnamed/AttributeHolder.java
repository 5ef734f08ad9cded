package unnamed;

/**
 * Something that describes an attribute (a property of an item, a column, a field of a form) and
 * can be looked at as one of the types it is.
 */
public interface AttributeHolder {

	/**
	 * This holder as the given type.
	 *
	 * @return the holder, or null when it is not of the type
	 */
	default <T> T lookup(Class<T> type) {
		return type.isInstance(this) ? type.cast(this) : null;
	}
}
