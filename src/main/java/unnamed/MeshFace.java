package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Double;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * One face of a mesh, as the volume solver measures it: its corner indices and points, its plane,
 * the distance of a point from it, samples spread over it, and the distance field of the cloud
 * points near it.
 */
public class MeshFace {

	/** The indices of the face's corners in the mesh's vertices. */
	public final List<Integer> indices;
	private final List<MutablePoint3d> corners = new ArrayList<MutablePoint3d>();
	private final int index;
	private final Vector3Double normal = new Vector3Double();
	private final MutablePoint3d centroid = new MutablePoint3d();
	private boolean valid;

	public MeshFace(IndexSelection face, Mesh mesh, int index) {
		this.index = index;
		this.indices = face != null ? new ArrayList<Integer>(face.firstIndices) : Collections.<Integer>emptyList();
		if (mesh != null && mesh.vertices != null) {
			for (int i : indices) {
				if (i >= 0 && i < mesh.vertices.length && mesh.vertices[i] != null) {
					corners.add(new MutablePoint3d(mesh.vertices[i]));
				}
			}
		}
		// Newell's normal and the centroid
		int n = corners.size();
		for (int i = 0; i < n; i++) {
			MutablePoint3d a = corners.get(i);
			MutablePoint3d b = corners.get((i + 1) % n);
			normal.x += (a.y - b.y) * (a.z + b.z);
			normal.y += (a.z - b.z) * (a.x + b.x);
			normal.z += (a.x - b.x) * (a.y + b.y);
			centroid.add(a);
		}
		if (n > 0) {
			centroid.scale(1.0 / n);
		}
		valid = n >= 3 && n == indices.size() && normal.lengthSquared() > 0.0;
		if (valid) {
			normal.normalize();
		}
	}

	public int getIndex() {
		return index;
	}

	/** Whether the face has three corners or more that span a plane. */
	public boolean isValid() {
		return valid;
	}

	public List<MutablePoint3d> getCorners() {
		return corners;
	}

	public Vector3Double getNormal() {
		return normal;
	}

	private double planeDistance(double x, double y, double z) {
		return (x - centroid.x) * normal.x + (y - centroid.y) * normal.y + (z - centroid.z) * normal.z;
	}

	/** Whether the point lies on the side of the face its normal points to. */
	public boolean isAboveSurface(double x, double y, double z) {
		return planeDistance(x, y, z) >= 0.0;
	}

	/**
	 * The distance from the point to the face (to its plane when the point lies over the face,
	 * else to its nearest edge); +infinity for an invalid face, or when the point is already
	 * farther than {@code best} from the face's plane.
	 */
	public double findHitDistance(double x, double y, double z, double best) {
		if (!valid) {
			return Double.POSITIVE_INFINITY;
		}
		double h = planeDistance(x, y, z);
		if (Math.abs(h) > best) {
			return Double.POSITIVE_INFINITY;
		}
		// the foot of the point on the plane
		double fx = x - h * normal.x;
		double fy = y - h * normal.y;
		double fz = z - h * normal.z;
		boolean inside = true;
		double edge = Double.POSITIVE_INFINITY;
		int n = corners.size();
		for (int i = 0; i < n; i++) {
			MutablePoint3d a = corners.get(i);
			MutablePoint3d b = corners.get((i + 1) % n);
			double ex = b.x - a.x, ey = b.y - a.y, ez = b.z - a.z;
			double px = fx - a.x, py = fy - a.y, pz = fz - a.z;
			// the foot is inside when it lies left of every edge (seen along the normal)
			double cx = ey * pz - ez * py;
			double cy = ez * px - ex * pz;
			double cz = ex * py - ey * px;
			if (cx * normal.x + cy * normal.y + cz * normal.z < 0.0) {
				inside = false;
			}
			edge = Math.min(edge, Math.sqrt(LineMath.segmentDistanceSquared(x, y, z, a.x, a.y, a.z, b.x, b.y, b.z)));
		}
		return inside ? Math.abs(h) : edge;
	}

	/**
	 * Gives the points of a grid {@code spacing} apart spread over the face (over every triangle of
	 * its fan), its corners included.
	 */
	public void forEachSample(Consumer<MutablePoint3d> consumer, float spacing) {
		if (!valid || consumer == null) {
			return;
		}
		for (MutablePoint3d c : corners) {
			consumer.accept(new MutablePoint3d(c));
		}
		MutablePoint3d a = corners.get(0);
		for (int i = 1; i + 1 < corners.size(); i++) {
			MutablePoint3d b = corners.get(i);
			MutablePoint3d c = corners.get(i + 1);
			double longest = Math.max(a.distance(b), Math.max(b.distance(c), c.distance(a)));
			int steps = spacing > 0.0f ? Math.max(1, (int) Math.ceil(longest / spacing)) : 1;
			for (int s = 1; s < steps; s++) {
				for (int t = 1; s + t < steps; t++) {
					double u = (double) s / steps;
					double v = (double) t / steps;
					double w = 1.0 - u - v;
					consumer.accept(new MutablePoint3d(w * a.x + u * b.x + v * c.x, w * a.y + u * b.y + v * c.y,
							w * a.z + u * b.z + v * c.z));
				}
			}
		}
	}

	/**
	 * The cloud points of the store near the face, put into the view-projection space: those of
	 * the sphere round the face's centroid that reaches its corners and {@code pixelFactor} more.
	 */
	public List<Point2> buildDrawables(Document3 viewport, double pixelFactor, PersistentMap store, int depth,
			Matrix4Double viewProjection, Map<SpatialTile, SpatialTile> cache) {
		List<Point2> result = new ArrayList<Point2>();
		if (!valid || viewport == null) {
			return result;
		}
		double radius = 0.0;
		for (MutablePoint3d c : corners) {
			radius = Math.max(radius, c.distance(centroid));
		}
		List<PersistentMap> layers = new ArrayList<PersistentMap>();
		if (store != null) {
			layers.add(store);
		}
		List<Point2> points = LayerExporter.buildFromPoint(new MutablePoint3d(centroid), viewport, radius + pixelFactor, null,
				layers.isEmpty() ? null : layers, null, false, 0, null, depth, cache);
		if (points == null) {
			return result;
		}
		for (Point2 p : points) {
			MutablePoint3d q = p.toPoint3d();
			if (viewProjection != null) {
				viewProjection.transform(q);
			}
			IntersectionResult copy = IntersectionResult.of(p);
			copy.setPosition((float) q.x, (float) q.y, (float) q.z);
			result.add(copy);
		}
		return result;
	}

	/**
	 * The distance field of the points over the face: cells one pixel ({@code pixelFactor}) wide,
	 * keeping the points up to {@code pixels} pixels from the face; the points are brought back
	 * from the view-projection space by {@code inverseViewProjection}. Null for an invalid face.
	 */
	public DistanceField createSurface(List<Point2> points, Matrix4Double inverseViewProjection, double pixelFactor,
			float pixels) {
		if (!valid) {
			return null;
		}
		List<MutablePoint3f> outline = new ArrayList<MutablePoint3f>();
		for (MutablePoint3d c : corners) {
			outline.add(new MutablePoint3f(c));
		}
		return new DistanceField(points, new GeoLayer(outline, false), inverseViewProjection, pixels * pixelFactor,
				(float) pixelFactor);
	}
}
