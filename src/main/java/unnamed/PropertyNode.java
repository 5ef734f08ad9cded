package unnamed;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * A form entry edited in a text component described by its binder, optionally with buttons (of a
 * {@link ButtonFactory}) that run the entry's action.
 */
public class PropertyNode extends BooleanOption {
	/** The description of the entry's text component; null for the editor that suits the property's type. */
	public final ComponentBinder<? extends JTextComponent> binder;
	/** The buttons beside the text component, or null. */
	public final ButtonFactory buttons;
	/** The key of the action the buttons run, or null. */
	public final ActionKey action;

	public PropertyNode(Messages name, PropertyKey3 key, Accessor accessor, ActionGroup layout) {
		this(name, key, null, accessor, layout, null, null);
	}

	public PropertyNode(Messages name, PropertyKey3 key, Accessor accessor, ComponentBinder<? extends JTextComponent> binder,
			ActionGroup layout) {
		this(name, key, null, accessor, layout, binder, null);
	}

	public PropertyNode(Messages name, PropertyKey3 key, ActionKey action, Accessor accessor, ActionGroup layout,
			ComponentBinder<? extends JTextComponent> binder, ButtonFactory buttons) {
		super(name, key, accessor, layout);
		this.binder = binder;
		this.buttons = buttons;
		this.action = action;
	}

	/** The quantity settings of the entry's values (unit, kind of quantity); null when the type has none. */
	public Category4 getHolder() {
		return Category4.forType(getType());
	}

	/** A new editor of the entry's value: a text editor after the binder, else the one that suits the type. */
	public ValueBinding<?> createPanel() {
		if (binder != null) {
			return new StringEditor(this);
		}
		return MenuRefresher.createEditor(this);
	}

	@Override
	public JComponent createComponent() {
		ValueBinding<?> editor = createPanel();
		JComponent component = editor != null ? editor.getComponent() : super.createComponent();
		if (buttons == null) {
			return component;
		}
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(component, BorderLayout.CENTER);
		if (action != null) {
			buttons.withAction(ButtonFactory.createAction(() -> getAccessor().setValue(action, null, true)));
		}
		panel.add(buttons.createButton(), BorderLayout.EAST);
		return panel;
	}
}
