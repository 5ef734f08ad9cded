package unnamed;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Shows the value of an entry that has no editor of its own, as text.
 */
public class DefaultEditor extends ValueBinding<Object> {
	private JLabel label;

	public DefaultEditor(BooleanSource entry) {
		super(entry);
	}

	@Override
	protected JComponent createComponent() {
		label = new JLabel();
		installMouseListener(label);
		return label;
	}

	@Override
	protected void apply(Object value) {
		if (label != null) {
			label.setText(value == null ? "" : ColorFormat.format(value));
		}
	}

	@Override
	protected Object fetchValue() {
		return getRawValue();
	}

	@Override
	public Object defaultValue() {
		return null;
	}
}
