package unnamed;

/**
 * What is done with the application context when a selection event arrives.
 */
@FunctionalInterface
public interface Tolerance {

	/** Does nothing. */
	Tolerance DEFAULT = context -> {
	};

	void apply(AppContext context);
}
