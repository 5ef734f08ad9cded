package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;

/**
 * A box placed in a document (a cutting box, the region of a change, a dimension box): a frame and
 * the extents of the box along its axes. Its bounds in its own frame are the box; the frame places
 * it in the document.
 */
public class ChangeResult extends Item2 {

	private Frame2 frame;
	private double minX, minY, minZ, maxX, maxY, maxZ;
	private boolean[] editableFaces;

	public ChangeResult(AppContext appContext, Document3 document) {
		super(appContext, document);
	}

	/** A box over {@code box} (in the document's axes); null when the box is not valid. */
	public static ChangeResult create(BoundingBox2 box, Document3 document) {
		if (!BoundingBox2.isValid(box)) {
			return null;
		}
		ChangeResult result = new ChangeResult(null, document);
		result.setBox(box);
		return result;
	}

	/** The region of {@code document} covered by {@code box}; null when the box is not valid. */
	public static ChangeResult compute(BoundingBox2 box, Document3 document) {
		ChangeResult result = create(box, document);
		if (result != null) {
			result.initialize();
		}
		return result;
	}

	/** A box from its half extents around the frame's origin. */
	public static ChangeResult create(Frame2 frame, Document3 document, double halfX, double halfY, double halfZ,
			String label, float transparency, boolean visible, boolean selectable, boolean pickable, boolean drawnInMap,
			boolean locked) {
		return create(frame, document, -halfX, -halfY, -halfZ, halfX, halfY, halfZ, label, transparency, visible,
				selectable, pickable, drawnInMap, locked);
	}

	/** A box from its half extents around the frame's origin, with the default label and display. */
	public static ChangeResult createBox(Frame2 frame, Document3 document, double halfX, double halfY, double halfZ) {
		ChangeResult result = new ChangeResult(null, document);
		result.frame = frame;
		result.setExtents(-halfX, -halfY, -halfZ, halfX, halfY, halfZ);
		if (frame != null) {
			result.assignMatrix(new Matrix4Double(frame.toMatrix()));
		}
		result.updateBounds();
		return result;
	}

	/** A box from its extents along the frame's axes, with the default label and display. */
	public static ChangeResult create(Frame2 frame, Document3 document, double minX, double minY, double minZ,
			double maxX, double maxY, double maxZ) {
		ChangeResult result = new ChangeResult(null, document);
		result.frame = frame;
		result.setExtents(minX, minY, minZ, maxX, maxY, maxZ);
		if (frame != null) {
			result.assignMatrix(new Matrix4Double(frame.toMatrix()));
		}
		result.updateBounds();
		return result;
	}

	/**
	 * A box of the sizes {@code sizeX}, {@code sizeY} and {@code sizeZ} centred on the frame's origin,
	 * with its label and category, shown when {@code visible}, selectable when {@code selectable}, and
	 * anchored along the axes {@code a}, {@code b} and {@code c}.
	 */
	public static ChangeResult create(Frame2 frame, Document3 document, double sizeX, double sizeY, double sizeZ,
			String label, String category, boolean visible, boolean selectable, boolean a, boolean b, boolean c) {
		ChangeResult result = create(frame, document, -0.5 * sizeX, -0.5 * sizeY, -0.5 * sizeZ, 0.5 * sizeX,
				0.5 * sizeY, 0.5 * sizeZ);
		result.setLabel(label, false);
		result.setCategory(category);
		result.setVisible(visible, false);
		result.setSelectable(selectable);
		result.setPlacement(null, null, a, b, c, false);
		return result;
	}

	/** Same as {@link #createBox(Frame2, Document3, double, double, double)}. */
	public static ChangeResult createFromFrame(Frame2 frame, Document3 document, double halfX, double halfY,
			double halfZ) {
		return createBox(frame, document, halfX, halfY, halfZ);
	}

	/** A box from its extents along the frame's axes. */
	public static ChangeResult create(Frame2 frame, Document3 document, double minX, double minY, double minZ,
			double maxX, double maxY, double maxZ, String label, float transparency, boolean visible,
			boolean selectable, boolean pickable, boolean drawnInMap, boolean locked) {
		ChangeResult result = new ChangeResult(null, document);
		result.frame = frame;
		result.setExtents(minX, minY, minZ, maxX, maxY, maxZ);
		if (frame != null) {
			result.assignMatrix(new Matrix4Double(frame.toMatrix()));
		}
		result.setLabel(label, false);
		result.setTransparency(transparency, false);
		result.setVisible(visible, false);
		result.setSelectable(selectable);
		result.setPickable(pickable);
		result.setDrawnInMap(drawnInMap, false);
		result.setLocked(locked);
		result.updateBounds();
		return result;
	}

	/** The position of the handle {@code index} of a box of the given half sizes: its corners, then the centres of its faces. */
	public static MutablePoint3f createHandle(int index, float halfX, float halfY, float halfZ) {
		if (index < 8) {
			return new MutablePoint3f((index & 1) == 0 ? -halfX : halfX, (index & 2) == 0 ? -halfY : halfY,
					(index & 4) == 0 ? -halfZ : halfZ);
		}
		switch (index - 8) {
			case 0:
				return new MutablePoint3f(-halfX, 0f, 0f);
			case 1:
				return new MutablePoint3f(halfX, 0f, 0f);
			case 2:
				return new MutablePoint3f(0f, -halfY, 0f);
			case 3:
				return new MutablePoint3f(0f, halfY, 0f);
			case 4:
				return new MutablePoint3f(0f, 0f, -halfZ);
			default:
				return new MutablePoint3f(0f, 0f, halfZ);
		}
	}

	/** Takes {@code box} (in the document's axes) as the box. */
	public void setBox(BoundingBox2 box) {
		if (!BoundingBox2.isValid(box)) {
			return;
		}
		assignMatrix(null);
		setExtents(box.getMin().x, box.getMin().y, box.getMin().z, box.getMax().x, box.getMax().y, box.getMax().z);
	}

	private void setExtents(double x0, double y0, double z0, double x1, double y1, double z1) {
		minX = Math.min(x0, x1);
		minY = Math.min(y0, y1);
		minZ = Math.min(z0, z1);
		maxX = Math.max(x0, x1);
		maxY = Math.max(y0, y1);
		maxZ = Math.max(z0, z1);
		localBounds = new BoundingBox2();
		localBounds.include(minX, minY, minZ);
		localBounds.include(maxX, maxY, maxZ);
		invalidateBounds();
	}

	public Frame2 getFrame() {
		return frame;
	}

	/** Places the box in {@code frame} with its extents along the frame's axes. */
	public void configure(Frame2 frame, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		this.frame = frame;
		assignMatrix(frame != null ? new Matrix4Double(frame.toMatrix()) : null);
		setExtents(minX, minY, minZ, maxX, maxY, maxZ);
		updateBounds();
	}

	/** Sets which faces of the box the user may move (minX, maxX, minY, maxY, minZ, maxZ). */
	public void configureFaces(boolean[] editable) {
		editableFaces = editable != null ? editable.clone() : new boolean[0];
	}

	/** Whether the user may move the face {@code index} of the box; all faces may be moved unless set otherwise. */
	public boolean isFaceEditable(int index) {
		return editableFaces == null || (index >= 0 && index < editableFaces.length && editableFaces[index]);
	}

	public double getExtentX(boolean world) {
		return (maxX - minX) * (world ? getScaleFactor() : 1.0);
	}

	public double getExtentY(boolean world) {
		return (maxY - minY) * (world ? getScaleFactor() : 1.0);
	}

	public double getExtentZ(boolean world) {
		return (maxZ - minZ) * (world ? getScaleFactor() : 1.0);
	}

	public double getWidth(boolean world) {
		return getExtentX(world);
	}

	public double getHeight(boolean world) {
		return getExtentY(world);
	}

	public double getDepth(boolean world) {
		return getExtentZ(world);
	}

	/** Whether the box has an extent along each axis. */
	public boolean isSized() {
		return maxX > minX && maxY > minY && maxZ > minZ;
	}

	public boolean isValid() {
		return BoundingBox2.isValid(localBounds);
	}

	/** Whether items of the document lie in the box. */
	public boolean hasChanges() {
		Document3 document = getDocument();
		if (document == null || !isValid()) {
			return false;
		}
		for (Item2 item : document.getDataSet().getRoot().getLeafItems()) {
			if (item != this && item.intersects(getBounds())) {
				return true;
			}
		}
		return false;
	}

	/** Whether the point lies in the box. */
	@Override
	public boolean contains(double x, double y, double z) {
		MutablePoint3d p = new MutablePoint3d(x, y, z);
		Matrix4Double inverse = getWorldMatrix();
		inverse.invert();
		inverse.transform(p);
		return p.x >= minX && p.x <= maxX && p.y >= minY && p.y <= maxY && p.z >= minZ && p.z <= maxZ;
	}
}
