package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.JTextField;

/**
 * The text field of a {@link DecimalSpinner}: it shows the spinner's value, steps the digit left of the caret
 * with the arrow keys and the mouse wheel while it has the focus, and commits the typed text.
 */
public class SpinnerEditor extends JTextField {
	private static final long serialVersionUID = 1L;

	/** Whether the field takes keys and wheel steps, and the stepping itself. */
	public static final class State {
		private final SpinnerEditor editor;
		/** Whether the field has the focus and may be edited. */
		public boolean enabled;

		State(SpinnerEditor editor) {
			this.editor = editor;
		}

		/** Steps the value by {@code amount} times the step of the digit at the caret. */
		public void zoom(double amount) {
			editor.spinner.setNumericValue(amount);
		}
	}

	private final DecimalSpinner spinner;
	private final State state = new State(this);
	private final KeyFilter keyFilter = new SpinnerKeyFilter(this);

	public SpinnerEditor(DecimalSpinner spinner, DecimalSpinner owner) {
		this.spinner = owner != null ? owner : spinner;
		addKeyListener(new KeyNavigationListener(this));
		addMouseWheelListener(new ZoomWheelListener(this));
		addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				state.enabled = SpinnerEditor.this.spinner.isEnabled() && isEditable();
				AppContext.getKeyManager().addKeyFilter(keyFilter);
			}

			@Override
			public void focusLost(FocusEvent e) {
				state.enabled = false;
				AppContext.getKeyManager().removeKeyFilter(keyFilter);
				if (!e.isTemporary()) {
					commit();
				}
			}
		});
		addActionListener(e -> commit());
	}

	/** The spinner of the field's editor. */
	public static DecimalSpinner getField(SpinnerEditor editor) {
		return editor.spinner;
	}

	public static State stateOf(SpinnerEditor editor) {
		return editor.state;
	}

	/**
	 * Where the caret is relative to the decimal separator: n &gt; 0 for the n-th digit left of it, -n for the
	 * n-th digit right of it.
	 */
	public int caretIndex() {
		String text = getText();
		int separator = decimalSeparatorIndex(text);
		int caret = getCaretPosition();
		if (caret <= separator) {
			return Math.max(1, separator - caret);
		}
		return -(caret - separator);
	}

	/** Puts the caret at {@code position} (clamped to the text) and selects {@code length} characters from it. */
	public void setCaret(int position, int length) {
		int size = getText().length();
		int start = Math.max(0, Math.min(position, size));
		int end = Math.max(start, Math.min(start + length, size));
		select(start, end);
	}

	/** Shows the spinner's current value. */
	public void updateText() {
		Measure<ListItem> value = spinner.getCurrentValue();
		NumberFormat format = NumberFormat.getNumberInstance(Localization.getFallbackLocale());
		format.setMaximumFractionDigits(Integer.MAX_VALUE);
		setText(value == null ? "" : format.format(value.doubleValue()));
	}

	/** Sets the spinner's value to the number typed, in the unit of its current value. */
	public void commit() {
		String text = getText().trim();
		NumberFormat format = NumberFormat.getNumberInstance(Localization.getFallbackLocale());
		ParsePosition position = new ParsePosition(0);
		Number number = format.parse(text, position);
		if (number == null || position.getIndex() == 0) {
			updateText();
			return;
		}
		Measure<ListItem> current = spinner.getCurrentValue();
		ListItem unit = current != null ? current.getUnit() : null;
		spinner.setValue(new Measure<>(unit, number.doubleValue()));
	}

	private static int decimalSeparatorIndex(String text) {
		char separator = java.text.DecimalFormatSymbols.getInstance(Localization.getFallbackLocale())
				.getDecimalSeparator();
		int index = text.indexOf(separator);
		return index == -1 ? text.length() : index;
	}
}
