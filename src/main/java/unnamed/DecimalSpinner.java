/*
 * A spinner that shows a Measure read from a supplier and hands user changes to a consumer.
 * refresh pulls the supplier's value without storing it, while setValue routes a Measure through
 * setCurrentValue with storing on, which calls the consumer only when the value differs from the
 * current one. The NumberModel and SpinnerEditor both get this spinner, and the editor calls back
 * into updateEditor, getNumericValue and setNumericValue. The settingValue flag keeps updateEditor
 * from overwriting a value with the supplier's while setNumericValue applies it.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.text.DecimalFormatSymbols;
import java.util.Observable;
import java.util.Observer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;

/**
 * Spinner that edits a supplied value and passes changes on to a consumer.
 */
public class DecimalSpinner extends JSpinner {

	Supplier<Measure<ListItem>> valueSupplier;

	Category4 formatter;

	private Consumer<Measure<ListItem>> valueConsumer;

	public DecimalSpinner(@TypeUseAnnotation Category4 formatter, ComponentBinder<?> item,
			Supplier<Measure<ListItem>> valueSupplier, Consumer<Measure<ListItem>> valueConsumer) {
		this.valueSupplier = valueSupplier;
		this.valueConsumer = valueConsumer;
		this.formatter = formatter;
		// Re-reads the supplier whenever an observed source notifies.
		this.observer = this::onModelChanged;

		this.setModel(new NumberModel(this));
		// A read-only binding disables the spinner but still shows the supplied value.
		this.setEnabled(item.access != AccessMode.READ_ONLY);

		item.bind(this.getEditor());

		// Shows the supplier's value without calling the consumer.
		refresh();

		this.addAncestorListener(new AncestorRegistrar(this));
	}


	public void refresh() {
		setCurrentValue(valueSupplier.get(), false);
	}

	boolean commitOnEdit;


	protected final Observer observer;
	
	private void onModelChanged(Observable o, Object arg) {
		refresh();
	}

	boolean settingValue;

	@Override
	protected JComponent createEditor(SpinnerModel model) {
		return new SpinnerEditor(this, this);
	}

	public JTextField getTextField2() {
		SpinnerEditor e = getEditor();
		if ((Object) e instanceof JSpinner.DefaultEditor)
			return ((JSpinner.DefaultEditor) (Object) e).getTextField();
		else if (e instanceof SpinnerEditor)
			return e;

		return null;
	}

	private static final String invalidValueMessage = "".intern();

	@Override
	public void setValue(Object value) {
		String[] key = ActionContext.names();
		// A Measure is applied and stored; any other value is logged and leaves the spinner
		// unchanged.
		if (value instanceof Measure) {
			setCurrentValue((Measure<ListItem>) value, true);
			if (key == null)
				return;
		}

		Log.LOG.error(invalidValueMessage, value);
	}

	public Measure<ListItem> getCurrentValue() {
		return getModel() instanceof NumberModel ? ((NumberModel) getModel()).getValue() : null;
	}

	public void setCurrentValue(Measure<ListItem> value, boolean store) {
		// The consumer fires only for a non-null value that differs from the current one, so
		// re-setting an equal value just updates the model.
		if (store && value != null && !value.equals(getCurrentValue())) {
			valueConsumer.accept(value);
		}
		super.setValue(value);
		if (isVisible()) {
			// The caret is saved before the text is rewritten and restored afterwards only when
			// commitOnEdit is set and suppressCommit is not.
			int caretPos = getEditor().caretIndex();
			getEditor().updateText();
			if (commitOnEdit && !suppressCommit) {
				getEditor().setCaret(caretPos, 1);
			}
		}
	}

	/**
	 * A negative caret index -n yields 1/n, so -4 gives 0.25; otherwise the index itself is
	 * returned as a double.
	 */
	final double getNumericValue() {
		String[] key = ActionContext.names();
		int index = this.getEditor().caretIndex();
		if (index < 0) {
			double val = 1.0 / CollectionUtil.toDouble(-index);
			if (key == null)
				return val;
		}
		return CollectionUtil.toDouble(index);
	}

	void setNumericValue(double numericValue) {
		try {
			// Reset in finally so an exception from setValue cannot leave updateEditor skipping
			// refreshes.
			settingValue = true;
			NumberModel currentModel = getNumberModel();
			if (currentModel != null) {
				this.setValue(currentModel.shiftedValue(numericValue));
			}
		} finally {
			settingValue = false;
		}
	}

	final NumberModel getNumberModel() {
		SpinnerModel model = getModel();
		return model instanceof NumberModel ?
				(NumberModel) model : null;
	}

	@Override
	public SpinnerEditor getEditor() {
		return (SpinnerEditor) super.getEditor();
	}

	/**
	 * Uses the fallback locale's separator: "12.5" with '.' gives 2, and "125" gives its length,
	 * 3.
	 */
	private static int indexOfDecimalSeparator(String val) {
		char sep = DecimalFormatSymbols.getInstance(Localization.getFallbackLocale()).getDecimalSeparator();
		int index = val.indexOf(sep);
		if (index == -1) {
			return val.length();
		}
		return index;
	}

	boolean suppressCommit = false;


	public void updateEditor() {
		// Skips re-reading the supplier while setNumericValue is applying a value or when
		// commitOnEdit is set, so the user's pending value is not replaced.
		if (!settingValue && !commitOnEdit) {
			refresh();
		}
		if (isVisible())
			this.getEditor().updateText();
	}

	public void commitText() {
		getEditor().commit();
	}
}
