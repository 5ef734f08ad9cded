package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Kinds of quantity, each with the enum of its units.
 */
public enum Category2 {
	LENGTH(Unit.class),
	ANGLE(RadialPivot.class),
	SURFACE(SquareMetreUnit.class),
	VOLUME(CubicMetreUnit.class),
	TIME(TimeUnit2.class);

	private final Class<?> enumType;

	Category2(Class<?> enumType) {
		this.enumType = enumType;
	}

	/** The enum whose constants are the units of this kind. */
	public Class<?> getEnumType() {
		return enumType;
	}

	/** The quantities whose values are of this kind (see Category4#getRenderer()). */
	public List<Category4> getItems() {
		List<Category4> items = new ArrayList<Category4>();
		for (Category4 quantity : Category4.values()) {
			if (quantity.getRenderer() == this) {
				items.add(quantity);
			}
		}
		return items;
	}

	/** The key the observers of this kind's options are registered under with Options: its quantity. */
	public Category4 getObservable() {
		return Category4.valueOf(name());
	}
}
