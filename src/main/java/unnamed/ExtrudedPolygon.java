package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Float;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon of its own plane (x, y), with holes, extruded along a direction (its z axis when none
 * is given) by a height: a prism placed in the document by the item's transform.
 */
public class ExtrudedPolygon extends Item2 {

	private List<MutablePoint3f> outline = new ArrayList<MutablePoint3f>();
	private List<List<MutablePoint3f>> holes = new ArrayList<List<MutablePoint3f>>();
	private Vector3Float direction = new Vector3Float(0.0f, 0.0f, 1.0f);
	private double height;
	private boolean closed = true;

	public ExtrudedPolygon() {
	}

	public ExtrudedPolygon(AppContext appContext, Document3 document) {
		super(appContext, document);
	}

	/**
	 * Sets the polygon: its outline and holes in the item's plane, the direction of the extrusion
	 * (null: the plane's normal), the height, and whether its ends are closed.
	 */
	public void setOutline(List<MutablePoint3f> outline, List<List<MutablePoint3f>> holes, Vector3Float direction,
			double height, boolean closed) {
		this.outline = new ArrayList<MutablePoint3f>();
		if (outline != null) {
			for (MutablePoint3f p : outline) {
				this.outline.add(new MutablePoint3f(p.x, p.y, 0.0f));
			}
		}
		this.holes = new ArrayList<List<MutablePoint3f>>();
		if (holes != null) {
			for (List<MutablePoint3f> hole : holes) {
				List<MutablePoint3f> copy = new ArrayList<MutablePoint3f>();
				for (MutablePoint3f p : hole) {
					copy.add(new MutablePoint3f(p.x, p.y, 0.0f));
				}
				this.holes.add(copy);
			}
		}
		this.direction = direction != null && direction.z != 0.0f ? new Vector3Float(direction)
				: new Vector3Float(0.0f, 0.0f, 1.0f);
		this.height = height;
		this.closed = closed;
		updateBounds();
	}

	public List<MutablePoint3f> getOutline() {
		return outline;
	}

	public List<List<MutablePoint3f>> getHoles() {
		return holes;
	}

	public double getHeight() {
		return height;
	}

	public boolean isClosed() {
		return closed;
	}

	/** The corners of the prism in the item's own frame. */
	private List<MutablePoint3f> corners() {
		List<MutablePoint3f> corners = new ArrayList<MutablePoint3f>();
		double k = height / direction.z;
		for (MutablePoint3f p : outline) {
			corners.add(new MutablePoint3f(p));
			corners.add(new MutablePoint3f((float) (p.x + k * direction.x), (float) (p.y + k * direction.y), (float) height));
		}
		return corners;
	}

	@Override
	public void updateBounds() {
		localBounds = new BoundingBox2();
		for (MutablePoint3f corner : corners()) {
			localBounds.include(corner);
		}
		super.updateBounds();
	}

	@Override
	public void initialize() {
		updateBounds();
	}

	/** The point of the document in the item's own frame. */
	private MutablePoint3d toLocal(double x, double y, double z) {
		MutablePoint3d p = new MutablePoint3d(x, y, z);
		Matrix4Double inverse = getInverseMatrix();
		if (inverse != null) {
			inverse.transform(p);
		}
		return p;
	}

	/** Whether the point of the plane, moved back along the direction to the base, is in the polygon. */
	private boolean inFootprint(MutablePoint3d local) {
		double k = local.z / direction.z;
		MutablePoint2d base = new MutablePoint2d(local.x - k * direction.x, local.y - k * direction.y);
		if (!inside(outline, base)) {
			return false;
		}
		for (List<MutablePoint3f> hole : holes) {
			if (inside(hole, base)) {
				return false;
			}
		}
		return true;
	}

	private static boolean inside(List<MutablePoint3f> ring, MutablePoint2d p) {
		boolean in = false;
		int n = ring.size();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			MutablePoint3f a = ring.get(i);
			MutablePoint3f b = ring.get(j);
			if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
				in = !in;
			}
		}
		return in;
	}

	@Override
	public boolean contains(double x, double y, double z) {
		if (outline.size() < 3) {
			return false;
		}
		MutablePoint3d local = toLocal(x, y, z);
		if (local.z < 0.0 || local.z > height) {
			return false;
		}
		return inFootprint(local);
	}

	/** The distance from the point to the prism: 0 inside, else to its nearest side or end. */
	@Override
	public double distanceTo(double x, double y, double z) {
		if (outline.size() < 3) {
			return Double.POSITIVE_INFINITY;
		}
		MutablePoint3d local = toLocal(x, y, z);
		double k = local.z / direction.z;
		double bx = local.x - k * direction.x;
		double by = local.y - k * direction.y;
		boolean in = inFootprint(local);
		double side = Double.POSITIVE_INFINITY;
		List<List<MutablePoint3f>> rings = new ArrayList<List<MutablePoint3f>>();
		rings.add(outline);
		rings.addAll(holes);
		for (List<MutablePoint3f> ring : rings) {
			for (int i = 0, n = ring.size(); i < n; i++) {
				MutablePoint3f a = ring.get(i);
				MutablePoint3f b = ring.get((i + 1) % n);
				side = Math.min(side, LineMath.segmentDistance(bx, by, a.x, a.y, b.x, b.y));
			}
		}
		double below = Math.max(0.0, -local.z);
		double above = Math.max(0.0, local.z - height);
		double axial = below + above;
		if (in) {
			return axial > 0.0 ? axial : 0.0;
		}
		return Math.sqrt(side * side + axial * axial);
	}
}
