package unnamed;

import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A form entry that picks its property's value from a list of choices, each shown by its name.
 */
public class EnumChoiceOption<T> extends BooleanOption {

	private final Supplier<T[]> choices;
	private final Function<T, String> namer;
	private JComboBox<String> combo;

	public EnumChoiceOption(Messages name, PropertyKey3 key, Accessor accessor, Supplier<T[]> choices,
			Function<T, String> namer, ActionGroup layout) {
		super(name, key, accessor, layout);
		this.choices = choices;
		this.namer = namer;
	}

	/** A combo box of the choices' names, set to the current value; picking one stores it. */
	@Override
	public JComponent createComponent() {
		T[] all = choices.get();
		combo = new JComboBox<>();
		Object current = getAccessor().getValue(key);
		for (T choice : all) {
			combo.addItem(namer.apply(choice));
			if (choice == current || (choice != null && choice.equals(current))) {
				combo.setSelectedIndex(combo.getItemCount() - 1);
			}
		}
		combo.addActionListener(e -> {
			int index = combo.getSelectedIndex();
			T[] now = choices.get();
			if (index >= 0 && index < now.length) {
				getAccessor().setValue(key, now[index], true);
			}
		});
		return combo;
	}
}
