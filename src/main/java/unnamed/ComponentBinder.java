package unnamed;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Describes the editor component of a form entry: its label and tooltip, its access, its class, the number of
 * columns (or digits) it shows, whether its text wraps, and its default text. {@link #getComponent()} makes a
 * component after this description, {@link #bind(JComponent)} applies it to a component made elsewhere.
 *
 * @param <C> the class of the component
 */
public class ComponentBinder<C extends JComponent> {
	/** A plain, editable text field. */
	@SuppressWarnings("rawtypes")
	public static final ComponentBinder DEFAULT = new ComponentBinder<>(null, null, AccessMode.ENABLED,
			JTextField.class);

	/** Opaque switches read by the form code; unset (null) in normal use. */
	private static String flag;
	private static String tag;

	public final Messages label;
	public final Messages tooltip;
	public final AccessMode access;
	public final Class<C> type;
	/** Columns of a text component (digits of a spinner); null or 0 for the component's default. */
	public final Integer columns;
	/** Whether the text of a text area wraps at word boundaries; null for the component's default. */
	public final Boolean wrap;
	public final Object value;
	public final String text;

	public ComponentBinder(Messages label, Messages tooltip, AccessMode access, Class<C> type) {
		this(label, tooltip, access, type, null, null, null, null);
	}

	public ComponentBinder(Messages label, Messages tooltip, AccessMode access, Class<C> type, Integer columns,
			Boolean wrap) {
		this(label, tooltip, access, type, columns, wrap, null, null);
	}

	public ComponentBinder(Messages label, Messages tooltip, AccessMode access, Class<C> type, Integer columns,
			Boolean wrap, Object value, String text) {
		this.label = label;
		this.tooltip = tooltip;
		this.access = access;
		this.type = type;
		this.columns = columns;
		this.wrap = wrap;
		this.value = value;
		this.text = text;
	}

	public static String getFlag() {
		return flag;
	}

	public static void setFlag(String value) {
		flag = value;
	}

	public static String getTag() {
		return tag;
	}

	public static void setTag(String value) {
		tag = value;
	}

	/** A new component of this binder's class, set up after this description. */
	public C getComponent() {
		C component;
		try {
			component = type.getDeclaredConstructor().newInstance();
		}
		catch (InstantiationException | IllegalAccessException | InvocationTargetException
				| NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
		if (text != null && component instanceof JTextComponent) {
			((JTextComponent) component).setText(text);
		}
		bind(component);
		return component;
	}

	/** Applies access, tooltip, columns and wrapping of this description to {@code component}. */
	public void bind(JComponent component) {
		if (component == null) {
			return;
		}
		AccessMode mode = access == null ? AccessMode.ENABLED : access;
		if (component instanceof JTextComponent) {
			((JTextComponent) component).setEditable(mode == AccessMode.ENABLED);
		}
		else {
			component.setEnabled(mode == AccessMode.ENABLED);
		}
		component.setVisible(mode != AccessMode.HIDDEN);
		if (tooltip != null && !tooltip.toString().isEmpty()) {
			component.setToolTipText(tooltip.toString());
		}
		if (columns != null && columns > 0) {
			if (component instanceof JTextField) {
				((JTextField) component).setColumns(columns);
			}
			else if (component instanceof JTextArea) {
				((JTextArea) component).setColumns(columns);
			}
		}
		if (wrap != null && component instanceof JTextArea) {
			((JTextArea) component).setLineWrap(wrap);
			((JTextArea) component).setWrapStyleWord(wrap);
		}
	}
}
