package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * A sphere model fitted by least squares: the state is the centre (x, y, z) and the radius; the
 * residual of a point is its distance from the centre minus the radius. Also the intersection of a
 * ray with a sphere.
 */
public class PlaneIntersector extends AbstractLocalizer {
	public static final int MODEL_ID = 100002;
	public static final int DIMENSION = 4;

	public PlaneIntersector() {
		allocate(DIMENSION);
	}

	@Override
	public int modelId() {
		return MODEL_ID;
	}

	@Override
	public int parameterCount() {
		return DIMENSION;
	}

	@Override
	public double distanceTo(double xe, double ye, double ze, double[] state, double[] offsets) {
		return Geometry2.distance(xe, ye, ze, state[0], state[1], state[2]);
	}

	@Override
	public double residual(double xe, double ye, double ze, double[] state, double[] offsets, double range) {
		return range - state[3];
	}

	@Override
	public double jacobianEntry(int j, double xe, double ye, double ze, double[] state, double[] offsets, double range) {
		double d = Math.max(range, 1.0e-12);
		switch (j) {
		case 0:
			return (state[0] - xe) / d;
		case 1:
			return (state[1] - ye) / d;
		case 2:
			return (state[2] - ze) / d;
		case 3:
			return -1.0;
		default:
			return 0.0;
		}
	}

	/** The state of a sphere with the centre and radius. */
	public static double[] computeState(double x, double y, double z, double radius) {
		return new double[] { x, y, z, radius };
	}

	/** The largest distance of a point from the centre that still counts for a sphere of the radius. */
	public static double maxRangeFor(double radius) {
		return 2.0 * Math.abs(radius);
	}

	/**
	 * Fits the sphere to the points, starting from their centroid and mean distance. Returns false
	 * for fewer than four points or when the fit fails.
	 */
	public boolean fit(List<Point2> points) {
		if (points == null || points.size() < DIMENSION) {
			return false;
		}
		double cx = 0.0;
		double cy = 0.0;
		double cz = 0.0;
		for (Point2 p : points) {
			cx += p.getX();
			cy += p.getY();
			cz += p.getZ();
		}
		cx /= points.size();
		cy /= points.size();
		cz /= points.size();
		double r = 0.0;
		for (Point2 p : points) {
			r += Geometry2.distance(p.getX(), p.getY(), p.getZ(), cx, cy, cz);
		}
		r /= points.size();
		setState(computeState(cx, cy, cz, r));
		setMaxRange(Double.POSITIVE_INFINITY);
		fit(points, null, new double[points.size()]);
		return !Double.isNaN(getNoise());
	}

	/** The fitted centre (x, y, z) and radius: the callers make their sphere of them. */
	public double[] getResult() {
		double[] s = getState();
		return new double[] { s[0], s[1], s[2], s[3] };
	}

	/** Like {@link #getResult()}. */
	@Override
	public double[] getValues() {
		return getResult();
	}

	/**
	 * The sphere fitted again to the points from the centre, with the radius of their mean distance;
	 * null when the fit fails. The earlier error is not needed; the mask, when given, picks the points.
	 */
	public static CircleFit refine(MutablePoint3d center, double error, List<Point2> points, short[] mask) {
		if (center == null || points == null || points.size() < DIMENSION) {
			return null;
		}
		double r = 0.0;
		for (Point2 p : points) {
			r += Geometry2.distance(p.getX(), p.getY(), p.getZ(), center.x, center.y, center.z);
		}
		r /= points.size();
		PlaneIntersector refined = new PlaneIntersector();
		refined.setState(computeState(center.x, center.y, center.z, r));
		refined.fit(points, mask, new double[points.size()]);
		return Double.isNaN(refined.getNoise()) ? null : refined;
	}

	/**
	 * Runs the sphere search of a scheduled task: the sphere fitted to the points of the clouds {@code layers}
	 * within twice the largest radius of the element's limits from {@code point} (picked in {@code document}),
	 * then fitted again to the points within {@link Config#distanceLimit} of its surface. The element is
	 * {@code value} when it is a {@link LimitElement}, else the task's own, else one without limits;
	 * {@code useBounds} and {@code density} say how the clouds are read and {@code pointLimit} how many points are
	 * read at most (0 for all). A sphere whose radius is within the limits becomes a {@link Sphere2} put in the
	 * group of {@code node}. The listeners of the scheduler are told how the search ended; the answer is null when
	 * a sphere was found, else the text of the failure.
	 */
	public static String process(DataItem task, List<PersistentMap> layers, MutablePoint3d point, Vector3Double ray,
			Document3 document, int density, boolean useBounds, int pointLimit, Path debugDir, Object value,
			ItemNode<?> node, int step) {
		LimitElement element = value instanceof LimitElement ? (LimitElement) value
				: task.target instanceof LimitElement ? (LimitElement) task.target
						: new LimitElement(task, false, 0.0, 0.0);
		element.setOriginAndMaterial(point, document);
		element.axis = ray;
		element.addHits(layers);
		element.file = debugDir;
		Sphere2 sphere = null;
		Document3 target = node != null && node.getDocument() != null ? node.getDocument() : document;
		MutablePoint3d center = point != null ? AppContext3.transformPoint(point, document, target) : null;
		if (center != null && target != null) {
			Map<SpatialTile, SpatialTile> cache = new HashMap<>();
			List<Point2> points = LayerExporter.buildFromPoint(center, target, 2.0 * element.limits.getUpper(), null,
					element.getLimits(), null, useBounds, density, Node2::new, pointLimit, cache);
			SpatialTile.invalidateAll(cache);
			PlaneIntersector fit = new PlaneIntersector();
			if (points != null && fit.fit(points)) {
				double[] state = fit.getState();
				List<Point2> surface = new ArrayList<>();
				for (Point2 p : points) {
					double d = Geometry2.distance(p.getX(), p.getY(), p.getZ(), state[0], state[1], state[2]);
					if (Math.abs(d - state[3]) <= Config.distanceLimit) {
						surface.add(p);
					}
				}
				if (surface.size() >= DIMENSION && fit.fit(surface)) {
					state = fit.getState();
				}
				if (element.limits.isValid(state[3])) {
					sphere = new Sphere2(AppContext.getCurrent(), target);
					sphere.setCenter(new MutablePoint3d(state[0], state[1], state[2]), target, false);
					sphere.setRadius(state[3], false);
					sphere.update();
				}
			}
		}
		if (sphere != null) {
			if (task.name != null && !task.name.isEmpty()) {
				sphere.setName(task.name, false);
			}
			ShapeFactory.insert(sphere, node);
		}
		return ShapeFactory.report(task, DetectMode.DETECT, sphere != null, Config.distanceLimit);
	}

	/**
	 * Where the ray from the origin along the direction first meets the sphere ahead of the origin,
	 * or null when it misses.
	 */
	public static IntersectionResult intersect(MutablePoint3d origin, Vector3Double direction, MutablePoint3d center,
			double radius) {
		Vector3Double d = new Vector3Double(direction);
		if (d.lengthSquared() == 0.0) {
			return null;
		}
		d.normalize();
		double ox = origin.x - center.x;
		double oy = origin.y - center.y;
		double oz = origin.z - center.z;
		double b = ox * d.x + oy * d.y + oz * d.z;
		double c = ox * ox + oy * oy + oz * oz - radius * radius;
		double disc = b * b - c;
		if (disc < 0.0) {
			return null;
		}
		double root = Math.sqrt(disc);
		double t = -b - root;
		if (t < 0.0) {
			t = -b + root;
		}
		if (t < 0.0) {
			return null;
		}
		IntersectionResult hit = new MutableStyle();
		hit.setPosition((float) (origin.x + t * d.x), (float) (origin.y + t * d.y), (float) (origin.z + t * d.z));
		return hit;
	}

	public static IntersectionResult intersectRay(MutablePoint3d origin, Vector3Double direction, MutablePoint3d center,
			double radius) {
		return intersect(origin, direction, center, radius);
	}

	/** Whether the point lies in the sphere of the centre and radius (on its surface included). */
	public static boolean containsPoint(double cx, double cy, double cz, double radius, double x, double y, double z) {
		return Geometry2.distance(x, y, z, cx, cy, cz) <= radius;
	}

	/** Whether the sphere of the centre and radius and the box share a point. */
	public static boolean intersectsBox(BoundingBox2 box, double cx, double cy, double cz, double radius) {
		if (!BoundingBox2.isValid(box)) {
			return false;
		}
		return box.distanceTo(cx, cy, cz) <= radius;
	}

	/**
	 * How the box lies to the sphere of the centre and radius: inside it when all its corners are,
	 * outside when no point of the box is in the sphere, else across its surface.
	 */
	public static Containment classify(double cx, double cy, double cz, double radius, BoundingBox2 box) {
		if (!intersectsBox(box, cx, cy, cz, radius)) {
			return Containment.EXCLUDED;
		}
		for (int i = 0; i < 8; i++) {
			MutablePoint3d corner = box.getCorner(i);
			if (!containsPoint(cx, cy, cz, radius, corner.x, corner.y, corner.z)) {
				return Containment.PARTIALLY;
			}
		}
		return Containment.INCLUDED;
	}
}
