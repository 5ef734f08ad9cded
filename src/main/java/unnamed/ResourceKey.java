package unnamed;

/**
 * Identifier for resources that can be referenced within the script
 */
public interface ResourceKey {

	/**
	 * Returns the name of this resource
	 *
	 * @return the resource name
	 */
	String getName();

	/**
	 * Returns the kind of this resource
	 *
	 * @return the resource kind
	 */
	int getKind();

}
