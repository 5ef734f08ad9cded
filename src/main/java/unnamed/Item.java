package unnamed;

import geometry.Matrix4Double;

/**
 * Something the user can choose as the model of a view or as the source of an export: a box, the
 * local or selection model. It has a name and a placement; the rest is optional.
 */
public interface Item extends InputState, Accessor {

	String getName();

	/** An item shows no properties of its own in a form. */
	@Override
	default java.util.stream.Stream<PropertyKey3> keys() {
		return java.util.stream.Stream.empty();
	}

	/** The mode of the item's placement; an item without one is {@link Folder#LOCAL}. */
	default Folder getMode() {
		return Folder.LOCAL;
	}

	/** Sets the mode of the item's placement; an item without a mode of its own stays {@link Folder#LOCAL}. */
	default void setMode(Folder mode) {
	}

	/** The title of the item's form: its name. */
	@Override
	default String getTitle() {
		return getName();
	}

	default String getDisplayName() {
		return getName();
	}

	/** The placement of the item in its document; the identity for an item without one. */
	default Matrix4Double getMatrix() {
		Matrix4Double m = new Matrix4Double();
		m.setIdentity();
		return m;
	}

	/** The document of the item; null for an item without one. */
	default Document3 getModel() {
		return null;
	}

	/** The key of the item's place; null for an item without one. */
	default PathKey getPathKey() {
		return null;
	}

	/** Where the item comes from (its file, its address); null when it is not known. */
	default Object getSourceLocation() {
		return null;
	}

	/** The validation run the item belongs to; null outside of a validation. */
	default Object getValidationRun() {
		return null;
	}

	/** The result of the build of the item; null while it was not built. */
	default BuildResult getBuildResult() {
		return null;
	}

	/** Whether {@code other} stands for the same item: the same object or the same name. */
	default boolean matches(Item other) {
		return other == this || other != null && getName() != null && getName().equals(other.getName());
	}

	/** The transform from {@code from}'s frame to {@code to}'s frame. */
	static Matrix4Double transformBetween(Item from, Item to) {
		Matrix4Double m = to == null ? identity() : to.getMatrix();
		m.invert();
		if (from != null) {
			m.mul(from.getMatrix());
		}
		return m;
	}

	private static Matrix4Double identity() {
		Matrix4Double m = new Matrix4Double();
		m.setIdentity();
		return m;
	}

	/** The state of {@code item} as a value of a form: its name and placement. */
	static Object stateOf(Item item) {
		if (item == null) {
			return null;
		}
		PropertyStore state = new PropertyStore();
		state.put(item.getName(), item.getMatrix());
		return state;
	}
}
