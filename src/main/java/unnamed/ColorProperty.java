package unnamed;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.colorchooser.DefaultColorSelectionModel;

/**
 * The control of a colour property: a button showing the colour that opens a colour chooser; the
 * chosen colour is stored in the property.
 */
public class ColorProperty extends ValueBinding<Color> {

	private final ColorSelectionModel model = new DefaultColorSelectionModel(Color.WHITE);

	public ColorProperty(BooleanSource source) {
		super(source);
		model.addChangeListener(e -> {
			if (!isBusy()) {
				storeValue(model.getSelectedColor());
			}
		});
	}

	@Override
	protected JComponent createComponent() {
		JButton button = ColorButtons.createColorButton(null, model, null, null);
		Object value = getRawValue();
		if (value instanceof Color color) {
			updateValue(color);
		}
		return button;
	}

	@Override
	protected void apply(Color value) {
		model.setSelectedColor(value == null ? defaultValue() : value);
	}

	@Override
	protected Color fetchValue() {
		return model.getSelectedColor();
	}

	/** The colour of a property that has none: white. */
	@Override
	public Color defaultValue() {
		return Color.WHITE;
	}
}
