package unnamed;

/**
 * A function that a rule script can call by name: a statement ({@link NodeFunction}) or a value
 * ({@link ValueFunction}).
 */
public interface FunctionType extends ResourceKey {

	/** The number of arguments the function needs. */
	int getArgumentCount();
}
