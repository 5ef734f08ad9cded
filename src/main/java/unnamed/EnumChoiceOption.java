package unnamed;

import java.awt.Component;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * A form entry that picks its property's value from a list of choices, each shown by its name.
 */
public class EnumChoiceOption<T> extends BooleanOption {

	private final Supplier<T[]> choices;
	private final Function<T, String> namer;
	private JComboBox<T> combo;

	public EnumChoiceOption(Messages name, PropertyKey3 key, Accessor accessor, Supplier<T[]> choices,
			Function<T, String> namer, ActionGroup layout) {
		super(name, key, accessor, layout);
		this.choices = choices;
		this.namer = namer;
	}

	/** A combo box of the choices (two may have the same name), set to the current value; picking one stores it. */
	@Override
	public JComponent createComponent() {
		combo = new JComboBox<>(choices.get());
		Object current = getAccessor().getValue(key);
		if (current != null) {
			combo.setSelectedItem(current);
		}
		combo.setRenderer(new DefaultListCellRenderer() {
			@Override
			@SuppressWarnings("unchecked")
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				return super.getListCellRendererComponent(list, value == null ? "" : namer.apply((T) value), index, selected, focus);
			}
		});
		combo.addActionListener(e -> getAccessor().setValue(key, combo.getSelectedItem(), true));
		return combo;
	}
}
