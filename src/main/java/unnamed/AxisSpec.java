package unnamed;

/**
 * An {@link Accessor} that can be the target of the selection and of the property panels.
 */
public interface AxisSpec extends Accessor {
	/** The key of a form entry that shows no property of its own. */
	Panel DEFAULT_PANEL = Panel.NONE;
}
