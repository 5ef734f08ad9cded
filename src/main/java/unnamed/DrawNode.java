/*
 * A tree node that carries a transformation matrix (the shape), plus a style, a layer, a label and
 * a collapsed flag. The shape stays null until transform or setPoint (with create true) makes one
 * through ensureShape, so getShape can return null and getBounds falls back to an empty point. The
 * float transform moves and turns the matrix via TransformUtil, while the double transform hands
 * off to the interface's default method; both call ensureShape first. The fill, stroke, count,
 * depth and visibility overrides return fixed values, and both create overloads throw
 * UnsupportedOperationException.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;

import org.jogamp.vecmath.Vector3f;

/**
 * Node with drawable properties.
 */
public class DrawNode extends TreeNode3 implements Transformable {

	protected Matrix4 shape;
	protected Item3 style;

	protected ItemNode layer;
	protected String label;
	protected boolean collapsed;

	/**
	 * Text placed between the inherited attribute text and the matrix text in attributesString.
	 */
	private static final String suffix;

	static {
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length != 0) do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 31;
				break;
			case 1:
				mask = 106;
				break;
			case 2:
				mask = 1;
				break;
			case 3:
				mask = 83;
				break;
			case 4:
				mask = 46;
				break;
			case 5:
				mask = 16;
				break;
			default:
				mask = 72;
				break;
			}
			chars[i] = (char) (chars[i] ^ (67 ^ mask));
			i++;
		} while (i < chars.length);
		suffix = new String(chars).intern();
	}

	@Override
	public String attributesString() {
		String superString = super.attributesString();
		String thisString = TransformUtil.toText(shape);
		return superString + suffix + thisString;
	}

	@Override
	public Matrix4 getShape() {
		return shape;
	}

	@Override
	public void setShape(Matrix4 shape) {
		this.shape = shape;
	}

	@Override
	public boolean transform(float x, float y, float radians, boolean direction) {
		// Makes sure a matrix exists so moveAndTurn always receives a shape, even on the node's
		// first move.
		ensureShape();
		TransformUtil.moveAndTurn(shape, x, y, radians);
		return true;
	}

	/**
	 * Returns the bounds of the shape, or an empty point when there is no
	 * shape.
	 */
	@Override
	public MutablePoint3f getBounds() {
		// A new point is returned instead of null, so callers can read its coordinates without a
		// null check.
		return shape == null ? new MutablePoint3f() :
				TransformUtil.scaleOf(shape);
	}

	@Override
	public Matrix4 create(Matrix4Double parent, PropertyStore settings, boolean detach, boolean detach2, boolean detach3) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Matrix4 create(Matrix4Double parent, PropertyStore settings, boolean detach, boolean anim) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean transform(double x, double y, double radians, boolean direction) {
		ensureShape();
		// The shape is created before delegating, so the interface's default transform works on an
		// existing matrix.
		return Transformable.super.transform(x, y, radians, direction);
	}

	private void ensureShape() {
		// lazily creates the shape
		if (shape == null) {
			// Only transform and setPoint call this, so a shape first appears on the first move or
			// placement.
			shape = TransformUtil.newMatrix();
		}
	}

	/**
	 * Places the element at the point: the point becomes the translation of its shape.
	 *
	 * @param create whether a shape is made when the element has none (else nothing is done)
	 */
	public void setPoint(MutablePoint3d point, boolean create) {
		// With create false, a node that has no shape is left without one instead of being placed.
		if (shape == null && !create) {
			return;
		}
		ensureShape();
		// The double coordinates are narrowed to float, so large or very precise values lose
		// precision; only the translation part of the matrix changes.
		shape.setTranslation(new Vector3f((float) point.x, (float) point.y, (float) point.z));
	}

	/** Whether the element was rendered: it has its layer. */
	public boolean isRendered() {
		// The layer is assigned only through setLayer, so this turns true once a non-null layer
		// has been set.
		return layer != null;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	/** Sets whether the element's subtree is shown collapsed. */
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public void setLayer(ItemNode layer) {
		this.layer = layer;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setStyle(Item3 style) {
		this.style = style;
	}

	public String getLabel() {
		return label;
	}

	public Item3 getStyle() {
		return style;
	}

	public ItemNode getLayer() {
		return layer;
	}

	@Override
	public Marker3 getFill(int i) {
		return null;
	}

	@Override
	public Marker3 getStroke(int i) {
		return null;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public boolean isVisible() {
		// Returns false whatever the collapsed flag or layer hold.
		return false;
	}

	@Override
	public boolean isEnabled(int depth) {
		return false;
	}

	@Override
	public int getDepth() {
		return 0;
	}

	@Override
	public void setPaint(int depth, @TypeUseAnnotation Marker3 paint) {
	}
}
