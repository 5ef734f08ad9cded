package unnamed;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * One entry of a property form: the property {@code key} of an {@link Accessor}, with its caption.
 * The control of the entry is made by the first property factory registered with
 * {@link ConfigUtil#runOnce} that gives one for this entry (a {@link ValueBinding}); without any,
 * the entry shows its caption.
 */
public class BooleanSource implements ComponentHost2 {

	static {
		PropertyTypeMapper.initialize();
	}

	private final Messages label;
	private final PropertyKey3 key;
	private final Accessor accessor;
	private int index;
	private ValueBinding<?> binding;
	private JComponent component;

	public BooleanSource(Messages label, PropertyKey3 key, Accessor accessor) {
		this.label = label;
		this.key = key;
		this.accessor = accessor == null ? Accessor.DEFAULT : accessor;
	}

	public PropertyKey3 getKey() {
		return key;
	}

	public Accessor getAccessor() {
		return accessor;
	}

	/** The accessor whose property the entry shows. */
	public Accessor getOwner() {
		return accessor;
	}

	/** Whether the property may be edited, only read, or is hidden. */
	public AccessMode getAccessMode() {
		return accessor.getAccess(key, accessor.getValue(key));
	}

	/** The caption: the given one, else the key's name. */
	public Messages getDisplayName() {
		return label != null ? label : new Messages(key.name());
	}

	/** The tooltip of the entry, or null. */
	public Messages getDescription() {
		return null;
	}

	public String getName() {
		return key.name();
	}

	/** The current value of the property. */
	@SuppressWarnings("unchecked")
	public <T> T getValue() {
		return (T) accessor.getValue(key);
	}

	/** The type of the property's value. */
	public PropertyType getType() {
		return key.getType();
	}

	public PropertyType getPropertyType() {
		return getType();
	}

	/** The kind of control to build: the type of the property's value. */
	public PropertyType createStrategy() {
		return getType();
	}

	/** The check that values of this entry must pass before they are stored. */
	public ValueCheckPolicy getCheckPolicy() {
		return ValueCheckPolicy.of(getType());
	}

	/** Adds the caption of the entry to {@code parts}. */
	public boolean addLabel(List<String> parts, int ordinal) {
		return parts.add(getDisplayName().toString());
	}

	/** The control of the entry, made once. */
	@Override
	public JComponent getComponent() {
		if (component == null) {
			binding = ConfigUtil.createBinding(this);
			component = binding != null ? binding.getComponent() : new JLabel(getDisplayName().toString());
		}
		return component;
	}

	/** The binding that shows the value, or null when no factory makes one. */
	public ValueBinding<?> getBinding() {
		getComponent();
		return binding;
	}

	@Override
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public PropertyKey3 getPanel() {
		return key;
	}

	/** The layout of the entry inside its group: the default one. */
	@Override
	public ActionGroup getIcon() {
		return null;
	}

	@Override
	public Accessor getValidator() {
		return accessor;
	}

	/** An entry is valid unless its property is hidden; a hidden one adds its name to the warnings. */
	@Override
	public boolean validate(List<String> warning, int num) {
		if (getAccessMode() == AccessMode.HIDDEN) {
			warning.add(getName());
			return false;
		}
		return true;
	}
}
