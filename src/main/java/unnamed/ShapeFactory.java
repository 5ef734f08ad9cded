package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import filter.IsolationMode;
import geometry.Tuple3Distance;
import javafx.util.Pair;

/**
 * The shape searches in the clouds: the directions worth searching along from a point of a cloud, the
 * pipes (straight runs of circular cross sections) found from a point or fitted to a bound, and the pipe
 * search of the scheduled tasks.
 */
public final class ShapeFactory {

	private ShapeFactory() {
	}

	/**
	 * The normal of the surface round the point: the plane fitted to the points of the list within
	 * {@code spacing} of it. With a positive {@code maxError} a plane fitted worse than that gives
	 * no direction. Null when too few points are near or no plane fits; the debug folder is not
	 * written to here.
	 */
	public static List<Vector3Double> computeNormals(double maxError, MutablePoint3d point, Document3 document,
			List<Point2> points, double spacing, Path debugFolder) {
		if (point == null || CollectionUtil.isEmpty(points)) {
			return null;
		}
		List<Point2> near = new ArrayList<Point2>();
		for (Point2 p : points) {
			if (Geometry2.distance(p.getX(), p.getY(), p.getZ(), point.x, point.y, point.z) <= spacing) {
				near.add(p);
			}
		}
		if (near.size() < Config.MIN_PLANE_POINTS) {
			return null;
		}
		PlaneEstimate plane = PlaneEstimate.fromPoints(near, Config.MIN_PLANE_POINTS, true);
		if (plane == null || plane.normal == null || (maxError > 0.0 && plane.error > maxError)) {
			return null;
		}
		List<Vector3Double> normals = new ArrayList<Vector3Double>();
		Vector3Double normal = new Vector3Double(plane.normal);
		normal.normalize();
		normals.add(normal);
		return normals;
	}

	/** The thickness of the slices a pipe is cut in along its axis, in metres. */
	public static final double SLICE_STEP = 0.05;
	/** How far along its axis from the picked point a pipe is followed, in metres. */
	public static final double MAX_PIPE_LENGTH = 5.0;

	/**
	 * The cross sections of the points along the Z axis of {@code frame}: the points within {@code width} by
	 * {@code height} of the axis are cut in slices {@code cellSize} thick, the circles of each slice (found on a
	 * grid of {@code pixelScale} cells, their radius between {@code radiusMin} and {@code radiusMax}, their fit
	 * residual under {@link Config#maxFitError}) are chained into one straight run, from the slice of
	 * {@code center} outwards when {@code centered} is set, and the run's two ends and mean radius are worked out
	 * ({@link ClusterGrid#getEndpoints()}). The slices' images are written to {@code imageDir} (under
	 * {@code label}) when it is given. Null when no slice has a circle.
	 */
	public static ClusterGrid createSliceResult(Frame2 frame, double width, double height, List<Point2> points,
			String label, double pixelScale, double radiusMin, double radiusMax, Tuple3Distance center,
			boolean centered, Path imageDir, double cellSize, Tolerance tolerance) {
		if (frame == null || CollectionUtil.isEmpty(points) || cellSize <= 0.0 || pixelScale <= 0.0) {
			return null;
		}
		ClusterGrid grid = new ClusterGrid(frame, label, width, height, pixelScale, cellSize, points);
		grid.setCentered(centered);
		if (grid.processCells(Config.DEFAULT_TOLERANCE, radiusMin, radiusMax, imageDir, Config.maxFitError,
				center) == 0) {
			return null;
		}
		grid.updateFromCenter(center);
		return grid;
	}

	/**
	 * Finds the pipe through the element's origin. The cross section through the origin is looked for first
	 * (along the directions {@link HitSearch} tries), a circle whose radius is within the element's limits; the
	 * points of the element's clouds (leaving out {@code exclusions}; {@code useBounds} and {@code density} say
	 * how they are read) within {@link #MAX_PIPE_LENGTH} are then cut in slices along the section's axis (the
	 * element's axis when it has one), from the section outwards when {@code centered} is set, and the chained
	 * circles give the pipe's ends and radius ({@link #createSliceResult}). With {@code keepEnds} the element's
	 * own ends, when it has both, are kept and only the radius is taken. The pipe becomes a {@link Bound} of the
	 * document of {@code node}; with {@code closeEnds} its end caps follow the element's closed flags, with
	 * {@code attach} it is put in the group of {@code node}. With {@code writeImages} the images of the search are
	 * written to the element's folder, named after {@code label}. Null when no pipe is found.
	 */
	public static Item2 buildItem(SegmentElement element, List<AbstractFeature> exclusions, boolean useBounds,
			int density, ItemNode<?> node, Map<SpatialTile, SpatialTile> cache, boolean keepEnds, boolean centered,
			boolean closeEnds, boolean attach, boolean writeImages, String label) {
		if (element == null) {
			return null;
		}
		Document3 document = node != null && node.getDocument() != null ? node.getDocument() : element.getMaterial();
		MutablePoint3d origin = document != null ? element.resolveOrigin(document) : null;
		if (origin == null) {
			return null;
		}
		Document3 material = element.getMaterial() != null ? element.getMaterial() : document;
		MutablePoint3d center = AppContext3.transformPoint(origin, material, document);
		RangeLimit limits = element.limits;
		double window = Math.max(Config.SEARCH_RADIUS, 2.0 * limits.getUpper());
		Path imageDir = writeImages ? element.file : null;
		Cluster section = HitSearch.findNearestHit(center, window, Config.SEARCH_STEP, Config.SEARCH_STEP, limits,
				document, element.getLimits(), exclusions, useBounds, density, imageDir, label, writeImages, cache, 0);
		if (section == null || section.getSurface() == null) {
			return null;
		}
		MutablePoint3d middle = section.toPoint3();
		Vector3Double axis = element.axis != null ? AppContext3.transformVector(element.axis, material, document)
				: new Vector3Double(section.getSurface().getNormal());
		Frame2 frame = new Frame2();
		frame.setOrigin(middle);
		frame.setDirection(axis, true);
		List<Point2> points = LayerExporter.buildFromPoint(middle, document, MAX_PIPE_LENGTH, null,
				element.getLimits(), exclusions, useBounds, density, Node2::new, 0, cache);
		ClusterGrid grid = createSliceResult(frame, 2.0 * window, 2.0 * window, points, label, Config.SEARCH_STEP,
				limits.getLower(), limits.getUpper(), middle, centered, imageDir, SLICE_STEP, Tolerance.DEFAULT);
		Pair<MutablePoint3d[], Double> ends = grid != null ? grid.getEndpoints() : null;
		if (ends == null || ends.getKey() == null || ends.getKey().length < 2 || ends.getValue() == null
				|| !limits.isValid(ends.getValue())) {
			return null;
		}
		MutablePoint3d first = ends.getKey()[0];
		MutablePoint3d second = ends.getKey()[1];
		if (keepEnds && element.start != null && element.end != null) {
			first = element.startFor(document);
			second = element.endFor(document);
		}
		Bound bound = new Bound(AppContext.getCurrent(), document);
		bound.setSpan(first, second, ends.getValue());
		if (closeEnds) {
			bound.configureFaces(new boolean[] { element.startClosed, element.endClosed });
		}
		if (label != null && !label.isEmpty()) {
			bound.setName(label, false);
		}
		bound.finish();
		if (attach && node != null && node.getItem() != null) {
			bound.attachTo(node.getItem(), null, true, false, false, true);
		}
		return bound;
	}

	/**
	 * Fits the bound to the points of {@code model} it holds: the model is isolated to the bound, its points
	 * ({@code density} says how they are read) are cut in slices along the bound's axis, and the chained
	 * circles (their radius within {@code limits}) give the bound its new ends and radius. The model keeps the
	 * capsule of the fitted bound as its shape. With {@code writeImages} the images of the slices are written to
	 * {@code imageDir}, named after {@code label}. False when the bound has no ends or no fit was found (the
	 * bound is then left as it was).
	 */
	public static boolean applyLayers(Bound bound, AppState model, RangeLimit limits, boolean writeImages,
			Path imageDir, int density, Map<SpatialTile, SpatialTile> cache, String label) {
		if (bound == null || model == null || bound.getFrame() == null) {
			return false;
		}
		Document3 document = bound.getDocument();
		model.isolate(bound, document, IsolationMode.ISOLATE);
		List<Point2> points = LayerExporter.collectFromModel(model, document, density, null, 0, Node2::new, cache);
		model.release(bound);
		Frame2 frame = bound.getFrame();
		double window = 4.0 * Math.max(bound.getRadius(false), limits.getUpper());
		ClusterGrid grid = createSliceResult(frame, window, window, points, label, Config.SEARCH_STEP,
				limits.getLower(), limits.getUpper(), frame.getOrigin(), true, writeImages ? imageDir : null,
				SLICE_STEP, Tolerance.DEFAULT);
		Pair<MutablePoint3d[], Double> ends = grid != null ? grid.getEndpoints() : null;
		if (ends == null || ends.getKey() == null || ends.getKey().length < 2 || ends.getValue() == null
				|| !limits.isValid(ends.getValue())) {
			return false;
		}
		bound.setSpan(ends.getKey()[0], ends.getKey()[1], ends.getValue());
		bound.finish();
		CapsuleSolid capsule = new CapsuleSolid(null, document);
		capsule.setRadius(bound.getRadius(false));
		capsule.setHeight(bound.getLength(false));
		capsule.setCenter(ends.getKey()[0], false);
		capsule.setDirection(new Vector3Double(bound.getAxis(false)));
		capsule.updateBounds();
		model.setShape(capsule);
		return true;
	}

	/**
	 * Runs the pipe search of a scheduled task: from the task's picked point in its clouds, with the task's
	 * element ({@link DataItem#value} when it is a {@link SegmentElement}, else the task's own, else one without
	 * limits); see {@link #buildItem}. The pipe found is put in the group of the task's node. The listeners of the
	 * scheduler are told how the search ended; the answer is null when a pipe was found, else the text of the
	 * failure. {@code cache} keeps the tiles read; {@code step} is the task's step.
	 */
	public static String generateOutput(DataItem task, int step, Map<SpatialTile, SpatialTile> cache) {
		SegmentElement element = task.value instanceof SegmentElement ? (SegmentElement) task.value
				: task.target instanceof SegmentElement ? (SegmentElement) task.target
						: new SegmentElement(task, false, 0.0, 0.0);
		element.setOriginAndMaterial(task.style, task.format);
		element.addHits(task.children);
		element.file = task.file;
		Item2 item = buildItem(element, null, task.visible, 2, task.mode, cache, false, true, true, false,
				task.file != null, task.name);
		if (item != null) {
			insert(item, task.mode);
		}
		return report(task, DetectMode.DETECT, item != null, Config.maxFitError);
	}

	/** Puts the item found by a search in the group of {@code node} (nothing without a node). */
	static void insert(Item2 item, ItemNode<?> node) {
		Document3 document = node != null ? node.getDocument() : null;
		DataSet dataSet = document != null ? document.getDataSet() : null;
		if (item != null && dataSet != null) {
			dataSet.insertItem(item, node, new Filter2(true, true, false), false, -1, null);
		}
	}

	/**
	 * Tells the listeners of the scheduler how the search of {@code task} ended ({@code kind} of search, found or
	 * not, with the tolerance it used); the text of the failure, or null when something was found.
	 */
	static String report(DataItem task, DetectMode kind, boolean found, double threshold) {
		ModeStatusDescriptor status = new ModeStatusDescriptor(task);
		status.setKind(kind);
		status.setMode(found ? ScanStatus.DONE_SUCCESS : ScanStatus.DONE_FAIL);
		status.setThreshold(threshold);
		status.setTitle(task.name);
		TaskScheduler.notifyListeners(new DispatchTask(status));
		return found ? null : status.completeAndNotify(true);
	}
}
