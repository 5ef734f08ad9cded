package unnamed;

import java.util.EnumMap;
import java.util.Map;

/**
 * The quantities whose values are shown in a chosen unit, each with the unit chosen for it.
 */
public enum Category4 {
	LENGTH,
	LENGTH_SMALL,
	PIPE_DIAM,
	SURFACE,
	VOLUME,
	ANGLE,
	TIME,
	SCALE,
	PERCENTAGE,
	INTEGER;

	private static final Map<Category4, ListItem> units = new EnumMap<>(Category4.class);

	/** The quantity of the values of a property type, or null when the type has none. */
	public static Category4 forType(PropertyType type) {
		if (type == null) {
			return null;
		}
		for (Category4 c : values()) {
			if (c.name().equals(type.name())) {
				return c;
			}
		}
		return null;
	}

	/** The property type of the quantity's values. */
	public PropertyType key() {
		return PropertyType.valueOf(name());
	}

	/** The text shown for the quantity. */
	public String getLabel() {
		return name();
	}

	/** The kind of the quantity (length, surface, volume, angle), or null for the others. */
	public Category2 getRenderer() {
		switch (this) {
		case LENGTH:
		case LENGTH_SMALL:
		case PIPE_DIAM:
			return Category2.LENGTH;
		case SURFACE:
			return Category2.SURFACE;
		case VOLUME:
			return Category2.VOLUME;
		case ANGLE:
			return Category2.ANGLE;
		default:
			return null;
		}
	}

	/** The quantity itself, as the settings of its values. */
	public Category4 getSettings() {
		return this;
	}

	/** The unit chosen for the quantity; the default length or angle unit until one is chosen. */
	public synchronized ListItem getValue() {
		ListItem unit = units.get(this);
		if (unit == null && getRenderer() == Category2.LENGTH) {
			return Unit.getDefault();
		}
		if (unit == null && getRenderer() == Category2.ANGLE) {
			return RadialPivot.getDefault();
		}
		return unit;
	}

	/** Same as {@link #getValue()}. */
	public ListItem getUnit() {
		return getValue();
	}

	/**
	 * Chooses the unit of the quantity; with {@code notify} set, the observers registered with {@link Options}
	 * are told.
	 */
	public void setValue(ListItem unit, boolean notify) {
		synchronized (this) {
			units.put(this, unit);
		}
		if (notify) {
			Options.notifyObservers(this);
		}
	}
}
