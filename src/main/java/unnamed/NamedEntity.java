package unnamed;

import java.util.Observable;

import geometry.Matrix4Double;

/**
 * A model that stands for another item (the local model, the selection model): it is assigned an
 * item and tells its observers each time it is assigned another one.
 */
public class NamedEntity extends Observable implements Item {

	private final PathKey parent;
	private final Folder mode;
	private final String name;
	private final Matrix4Double placement;
	private Item value;

	public NamedEntity(PathKey parent, Folder mode) {
		this(parent, null, mode, null, null);
	}

	/**
	 * A model in {@code parent}'s place with the mode {@code mode}, standing for {@code value}; while it
	 * stands for no item it has the name {@code name} and the placement {@code placement} (the identity
	 * when null).
	 */
	public NamedEntity(PathKey parent, Item value, Folder mode, String name, Matrix4Double placement) {
		this.parent = parent;
		this.value = value;
		this.mode = mode;
		this.name = name;
		this.placement = placement;
	}

	/** A copy of {@code other}: the same place, mode and item. */
	public NamedEntity(NamedEntity other) {
		this(other.parent, other.value, other.mode, other.name, other.placement);
	}

	/** Makes {@code item} the item the model stands for and tells the observers. */
	public void assign(Item item) {
		if (value == item) {
			return;
		}
		value = item;
		setChanged();
		notifyObservers(item);
	}

	/** The item the model stands for; null when none was assigned. */
	public Item getValue() {
		return value;
	}

	@Override
	public String getName() {
		return value == null ? name : value.getName();
	}

	@Override
	public Matrix4Double getMatrix() {
		if (value != null) {
			return value.getMatrix();
		}
		if (placement != null) {
			Matrix4Double m = new Matrix4Double();
			m.set(placement);
			return m;
		}
		return Item.super.getMatrix();
	}

	public Matrix4Double getInverseMatrix() {
		Matrix4Double m = getMatrix();
		m.invert();
		return m;
	}

	public Folder getMode() {
		return mode;
	}

	public PathKey getParent() {
		return parent;
	}

	@Override
	public Document3 getModel() {
		return value == null ? null : value.getModel();
	}
}
