package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * The search of flat surfaces (planes) in the clouds: from a picked point, the plane fitted to the points round
 * it, then the points of the clouds near that plane, whose outline becomes a {@link Plane} item.
 */
public final class Exporter2 {

	/** How far from the picked point the points of the surface are gathered, in metres. */
	public static final double PATCH_RADIUS = 1.0;

	private Exporter2() {
	}

	/**
	 * Finds the flat surface through the element's origin: the plane fitted to the points within
	 * {@link Config#SEARCH_RADIUS} of it (its normal turned towards the element's axis when it has one; with
	 * {@code refine} the fit drops its farthest points and fits again), then the points within
	 * {@link #PATCH_RADIUS} of the origin and {@link Config#distanceLimit} of the plane. The points are read from
	 * the element's clouds, leaving out those of {@code exclusions}; {@code useBounds} and {@code density} say how
	 * the clouds are read. The result holds the surface ({@link RenderState#context}), its plane
	 * ({@link RenderState#projector}), the extent of its outline in that plane ({@link RenderState#fill}) and the
	 * document of {@code node}; {@code mode} is kept as its level. With {@code exportPoints} the points of the
	 * surface are written to the element's folder (under {@code name}). Null when no plane or too few points are
	 * found.
	 */
	public static RenderState export(FlagElement element, int mode, List<AbstractFeature> exclusions,
			boolean useBounds, int density, boolean exportPoints, boolean refine, ItemNode<?> node, String name) {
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
		Vector3Double axis = element.axis != null ? AppContext3.transformVector(element.axis, material, document) : null;
		Frame2 frame = PlaneEstimate.fitPlaneFrame(center, axis, document, document, Config.SEARCH_RADIUS,
				element.getLimits(), 0, exclusions, useBounds, density, false, refine, Config.maxFitError);
		if (frame == null) {
			return null;
		}
		Map<SpatialTile, SpatialTile> cache = new HashMap<>();
		List<Point2> near = LayerExporter.buildFromPoint(center, document, PATCH_RADIUS, null, element.getLimits(),
				exclusions, useBounds, density, Node2::new, 0, cache);
		SpatialTile.invalidateAll(cache);
		List<Point2> onPlane = new ArrayList<>();
		if (near != null) {
			for (Point2 p : near) {
				if (Math.abs(frame.localZ(p.getX(), p.getY(), p.getZ())) <= Config.distanceLimit) {
					onPlane.add(p);
				}
			}
		}
		Shape2 shape = new Shape2(document, frame, onPlane);
		shape.handler = ChangeMode.DEFAULT;
		if (!shape.isValid()) {
			return null;
		}
		RenderState state = new RenderState();
		state.context = shape;
		state.projector = frame;
		state.handler = document;
		state.level = mode;
		state.cellSize = Config.distanceLimit;
		state.fill = new BoundingBox3();
		for (MutablePoint3d corner : shape.getOutline()) {
			state.fill.extend(frame.localX(corner.x, corner.y, corner.z), frame.localY(corner.x, corner.y, corner.z));
		}
		if (exportPoints && element.file != null) {
			LayerExporter.exportList(element.file, onPlane, element.file.resolve(name != null ? name : ""));
		}
		return state;
	}

	/**
	 * Runs the surface search of a scheduled task: from {@code point} (picked in {@code document} along
	 * {@code ray}) in the clouds {@code layers}, with the task's element ({@code value} when it is a
	 * {@link FlagElement}, else the task's own, else a new one). The surface found becomes a {@link Plane} put in
	 * the group of {@code node}. The listeners of the scheduler are told how the search ended; the answer is null
	 * when a surface was found, else the text of the failure. {@code debugDir} is the folder the element writes to;
	 * {@code index} and {@code step} are the task's pick flags and step.
	 */
	public static String process(DataItem task, List<PersistentMap> layers, MutablePoint3d point, Vector3Double ray,
			Document3 document, int density, boolean useBounds, int index, Path debugDir, Object value,
			ItemNode<?> node, int step) {
		FlagElement element = value instanceof FlagElement ? (FlagElement) value
				: task.target instanceof FlagElement ? (FlagElement) task.target
						: new FlagElement(task, true, false, false, false);
		element.setOriginAndMaterial(point, document);
		element.axis = ray;
		element.addHits(layers);
		element.file = debugDir;
		RenderState state = export(element, step, null, useBounds, density, false, true, node, task.name);
		Item2 item = null;
		if (state != null && state.context != null) {
			item = state.context.build(true, AppContext.getCurrent(), node != null ? node.getItem() : null,
					element.inverted, true);
		}
		if (item != null) {
			if (task.name != null && !task.name.isEmpty()) {
				item.setName(task.name, false);
			}
			ShapeFactory.insert(item, node);
		}
		return ShapeFactory.report(task, DetectMode.DETECT, item != null, Config.distanceLimit);
	}
}
