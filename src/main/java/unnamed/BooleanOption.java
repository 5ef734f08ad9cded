package unnamed;

import javax.swing.JComponent;

/**
 * A form entry whose control is the editor that suits the type of its property (see
 * {@link MenuRefresher#createEditor(BooleanOption)}), laid out in its group as its layout says.
 */
public class BooleanOption extends BooleanSource {
	protected final PropertyKey3 key;
	/** The caption of the entry. */
	public final Messages name;
	/** The layout of the entry in its group; null for the group's default. */
	public final ActionGroup defaults;
	private JComponent component;

	public BooleanOption(Messages name, PropertyKey3 key, Accessor accessor) {
		this(name, key, accessor, null);
	}

	public BooleanOption(Messages name, PropertyKey3 key, Accessor accessor, ActionGroup layout) {
		super(name, key, accessor);
		this.key = key;
		this.name = name;
		this.defaults = layout;
	}

	/** The type of the property's value. */
	public PropertyType getValueType() {
		return getType();
	}

	@Override
	public ActionGroup getIcon() {
		return defaults;
	}

	/** A new control for the entry: the editor that suits the property's type, else the default control. */
	public JComponent createComponent() {
		ValueBinding<?> editor = MenuRefresher.createEditor(this);
		return editor != null ? editor.getComponent() : super.getComponent();
	}

	/** The control of the entry, made once. */
	@Override
	public JComponent getComponent() {
		if (component == null) {
			component = createComponent();
		}
		return component;
	}
}
