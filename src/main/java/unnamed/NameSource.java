package unnamed;

/**
 * The key of the field that gives the name of a record (a property key with the current value of the field).
 */
public interface NameSource extends PropertyKey3 {

	/** The value of the field. */
	Object getValue();
}
