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
	private Item value;

	public NamedEntity(PathKey parent, Folder mode) {
		this.parent = parent;
		this.mode = mode;
	}

	/** A copy of {@code other}: the same place, mode and item. */
	public NamedEntity(NamedEntity other) {
		this(other.parent, other.mode);
		this.value = other.value;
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
		return value == null ? null : value.getName();
	}

	@Override
	public Matrix4Double getMatrix() {
		return value == null ? Item.super.getMatrix() : value.getMatrix();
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
