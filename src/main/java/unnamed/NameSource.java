package unnamed;

/**
 * A field that gives the name of a record.
 */
public interface NameSource {

	/** The value of the field. */
	Object getValue();
}
