package unnamed;

/**
 * A node of the layer registry as the project chooser saves it: a view of a value of the registry.
 *
 * @param <T> the type of the value
 */
public interface DataView3<T> {

	/** The value the node shows. */
	T getValue();
}
