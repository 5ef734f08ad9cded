package unnamed;

/**
 * How a property is shown in a form.
 */
public enum Visibility {
	SHOW,
	COLLAPSED,
	HIDE
}
