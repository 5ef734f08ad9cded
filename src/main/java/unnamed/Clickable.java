package unnamed;

/**
 * A node that answers the named lookups of the trees and menus itself, instead of leaving them to
 * {@link DescriptorLookup}.
 */
public interface Clickable {

	/**
	 * Answers the lookup {@code name}.
	 *
	 * @param name the name of the value or action
	 * @param args the parts of the path that follow the name
	 * @return the value, or null
	 */
	Object invoke(String name, String... args);
}
