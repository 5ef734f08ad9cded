package unnamed;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Edits a quantity (a value with its unit) in a {@link DecimalSpinner}, shown in the unit chosen for the
 * quantity of the entry.
 */
public class TextEditor extends ValueBinding<Measure<ListItem>> {
	private DecimalSpinner spinner;

	public TextEditor(ChartParameterWidget widget) {
		super(widget);
	}

	private Category4 getSettings() {
		return ((ChartParameterWidget) getContext()).getSettings();
	}

	@Override
	protected JComponent createComponent() {
		ComponentBinder<JTextField> item = new ComponentBinder<>(null, null, getEnabledState(), JTextField.class);
		spinner = new DecimalSpinner(getSettings(), item, this::fetchValue, this::storeValue);
		installMouseListener(spinner.getEditor());
		return spinner;
	}

	/** The value shown in the spinner. */
	public Measure<ListItem> getPickedValue() {
		if (spinner == null) {
			getComponent();
		}
		Measure<ListItem> shown = spinner.getCurrentValue();
		return shown != null ? shown : fetchValue();
	}

	/** The component that shows the value. */
	public JComponent getEditorView() {
		return getComponent();
	}

	/** Stores the value in the entry's property. */
	public void acceptValue(Measure<ListItem> value) {
		storeValue(value);
	}

	@Override
	protected void apply(Measure<ListItem> value) {
		if (spinner != null) {
			spinner.setCurrentValue(value, false);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Measure<ListItem> fetchValue() {
		Object raw = getRawValue();
		if (raw instanceof Measure) {
			return (Measure<ListItem>) raw;
		}
		if (raw instanceof Number) {
			return new Measure<>(unit(), ((Number) raw).doubleValue());
		}
		return defaultValue();
	}

	@Override
	public Measure<ListItem> defaultValue() {
		return new Measure<>(unit(), 0.0);
	}

	private ListItem unit() {
		Category4 settings = getSettings();
		return settings == null ? null : settings.getUnit();
	}
}
