/*
 * Edits a Double table cell as a length in metres through a bound decimal spinner field, and
 * refuses to commit empty or NaN input.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class QuantityCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = -226489301021264032L;
	private static final String caption;
	/**
	 * Field initializers run after super() returns, so boundField exists by the time the
	 * constructor body calls getComponent.
	 */
	protected BoundField boundField = SwingUiHelper.createBoundField(PropertyType.LENGTH, Unit.METRE, 0.0, caption, Messages.NONE);

	/**
	 * Constructs a QuantityCellEditor
	 * 
	 */
	public QuantityCellEditor() {
		super(new JTextField());

		// Replaces the plain text field given to super with the spinner's text field from
		// getComponent, so the table shows that field.
		editorComponent = (JComponent) getComponent();
	}

	@Override
	public Object getCellEditorValue() {
		// Returns a Measure, not the Double the cell was given.
		return boundField.getPickedValue();
	}

	@Override
	public boolean stopCellEditing() {
		Measure value = (Measure) getCellEditorValue();

		// Returning false with a red border keeps the editor open until a number is entered.
		if (value == null || Double.isNaN(value.doubleValue())) {
			boundField.getComponent().setBorder(new LineBorder(Color.red));
			return false;
		}

		boundField.accept(value);
		boundField.acceptValue(value);
		boundField.getAccessor().onEvent(null, value, true);

		return super.stopCellEditing();
	}

	@Override
	public Component getComponent() {
		return ((DecimalSpinner) boundField.getComponent()).getTextField2();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		FlowKeys.get();

		// The cell value must be a Double; for example 2.5 becomes a 2.5 metre Measure loaded into
		// the field.
		Measure measure = new Measure<>(Unit.METRE, ((Double) value).doubleValue());

		boundField.accept(measure);
		((JComponent) comp).setBorder(new LineBorder(Color.BLACK));

		if (FlowToken.current() == null) {
			FlowKeys.store(new String[5]);
		}

		return comp;
	}

	// decode the caption
	static {
		char[] charArray = "".toCharArray();
		int i = 0;
		if (charArray.length > 0) do {
			char c1 = charArray[i];
			switch (i % 7) {
			case 0:
				c1 ^= 126 ^ 20;
				break;
			case 1:
				c1 ^= 126 ^ 50;
				break;
			case 2:
				c1 ^= 126 ^ 26;
				break;
			case 3:
				c1 ^= 126 ^ 119;
				break;
			case 4:
				c1 ^= 126 ^ 109;
				break;
			case 5:
				c1 ^= 126 ^ 40;
				break;
			default:
				c1 ^= 126 ^ 15;
				break;
			}
			charArray[i] = c1;
			i++;
		} while (i < charArray.length);
		caption = new String(charArray).intern();
	}
}
