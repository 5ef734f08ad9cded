package unnamed;

/**
 * Something with a label of its own, shown as the name of the scene node that holds it.
 */
public interface Labeled {
	String getLabel();
}
