package unnamed;

/**
 * A quantity editor bound to the value of a single-value accessor (see
 * {@link SwingUiHelper#createBoundField(PropertyType, ListItem, double, String, Messages, boolean)}).
 */
public class BoundField extends TextEditor {
	public BoundField(ChartParameterWidget widget) {
		super(widget);
	}
}
