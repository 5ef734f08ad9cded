package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Shows the values of an entry whose value is a list, one per line.
 *
 * @param <T> the type of the list's values
 */
public class ListEditor<T> extends ValueBinding<List<T>> {
	private final DefaultListModel<T> model = new DefaultListModel<>();

	public ListEditor(BooleanSource entry) {
		super(entry);
	}

	@Override
	protected JComponent createComponent() {
		JList<T> list = new JList<>(model);
		list.setVisibleRowCount(Math.min(8, Math.max(1, model.size())));
		installMouseListener(list);
		return new JScrollPane(list);
	}

	@Override
	protected void apply(List<T> values) {
		model.clear();
		if (values != null) {
			for (T value : values) {
				model.addElement(value);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<T> fetchValue() {
		Object raw = getRawValue();
		if (raw instanceof Collection) {
			return new ArrayList<>((Collection<T>) raw);
		}
		return defaultValue();
	}

	@Override
	public List<T> defaultValue() {
		return new ArrayList<>();
	}
}
