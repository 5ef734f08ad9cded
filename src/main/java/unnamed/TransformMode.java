package unnamed;

/**
 * The transforms a tool applies to an element.
 */
public enum TransformMode {
	TRANSLATE, ROTATE;
}
