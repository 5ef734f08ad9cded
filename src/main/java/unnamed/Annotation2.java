package unnamed;

import geometry.Matrix4;

/**
 * An item that is drawn from a mesh of its own (a model placed in the scene): its mesh, the item
 * whose bounds the mesh fills, and the inverse of its parent's transform, which places it.
 */
public abstract class Annotation2 extends Item2 {

	/** The setting shared by the mesh items (kept with the settings). */
	public static double value;

	private Matrix4 parentInverse;

	protected Annotation2() {
	}

	protected Annotation2(AppContext appContext, Document3 document) {
		super(appContext, document);
	}

	/** The mesh the item is drawn from. */
	public abstract Mesh getMesh();

	/** The item the mesh belongs to: the item itself. */
	public Item2 getModel() {
		return this;
	}

	/** The inverse of the transform of the item's parent, or null when the parent is not moved. */
	public Matrix4 getParentInverse() {
		return parentInverse;
	}

	public void setParentInverse(Matrix4 parentInverse) {
		this.parentInverse = parentInverse == null ? null : new Matrix4(parentInverse);
	}

	/** Selects or deselects the item, telling the listeners. */
	public void setSelected(boolean selected) {
		setSelected(selected, true);
	}
}
