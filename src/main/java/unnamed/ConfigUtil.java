package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Builds property forms: the registered property factories make the control of each form entry
 * ({@link BooleanSource}), and the entries are laid out in a panel.
 */
public final class ConfigUtil {

	private static final List<Function<BooleanSource, ValueBinding<?>>> factories = new CopyOnWriteArrayList<>();

	private ConfigUtil() {
	}

	/** Registers a property factory; one that is registered already is not added again. */
	public static synchronized void runOnce(Function<BooleanSource, ValueBinding<?>> factory) {
		if (!factories.contains(factory)) {
			factories.add(factory);
		}
	}

	/** The binding of the first factory that makes one for the entry, or null. */
	public static ValueBinding<?> createBinding(BooleanSource source) {
		for (Function<BooleanSource, ValueBinding<?>> factory : factories) {
			ValueBinding<?> binding = factory.apply(source);
			if (binding != null) {
				return binding;
			}
		}
		return null;
	}

	/** The control of a form entry. */
	public static JComponent createComponent(ComponentHost2 item) {
		return item.getComponent();
	}

	/** A panel with the controls of the entries, one per row. */
	public static JPanel createPanel(ComponentHost2[] items) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(2, 2, 2, 2);
		if (items != null) {
			for (ComponentHost2 item : items) {
				if (item == null) {
					continue;
				}
				JComponent component = createComponent(item);
				if (component != null) {
					panel.add(component, c);
					c.gridy++;
				}
			}
		}
		c.weighty = 1;
		panel.add(new JPanel(), c);
		return panel;
	}

	/**
	 * Shows the form of the accessor's properties in a dialog; the values are stored while they are
	 * edited.
	 *
	 * @return whether the dialog was closed with OK
	 */
	public static boolean confirmAndApply(Accessor accessor) {
		Component parent = AppContext.getInstance() == null ? null : AppContext.getInstance().getFrame();
		JPanel panel = createPanel(accessor.getOptions());
		int answer = JOptionPane.showConfirmDialog(parent, new JScrollPane(panel), accessor.getTitle(),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		return answer == JOptionPane.OK_OPTION;
	}
}
