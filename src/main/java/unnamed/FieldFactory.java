package unnamed;

/**
 * Creates the fields that edit a quantity (a length, an angle...) bound to a property.
 */
public final class FieldFactory {

	private FieldFactory() {
	}

	/**
	 * A field of the given type, showing {@code value} in the given unit (a {@link ListItem} such as a
	 * length unit, or the angle pivot), labelled {@code label}, bound to the properties of
	 * {@code context} (may be null).
	 */
	public static TextEditor createBoundField(PropertyType type, Object unit, float value, String label,
			Accessor context) {
		PropertyKey3 key = new PropertyKey3() {
			public String name() { return label; }
			public PropertyType getType() { return type; }
		};
		ChartParameterWidget widget = new ChartParameterWidget(new Messages(label), key, context, null);
		TextEditor editor = new TextEditor(widget);
		editor.getComponent();
		editor.updateValue(new Measure<>(unit instanceof ListItem item ? item : null, value));
		return editor;
	}
}
