/*
 * Gathers points from layers filtered by foreground and background feature lists, either into
 * per-layer lists that are then moved into a target coordinate frame, or streamed straight into a
 * consumer. Each multi-layer method splits an integer progress budget across the layers and hands
 * each layer to a per-layer step. That step uses the FileRegistry routine when the layer is one
 * and otherwise calls the layer's own layout. Sphere and shape helpers first narrow the selection,
 * and the export methods write points to an XYZ file in a work folder, run the image export from
 * it and then remove the temporary files. Static state holds the string table used for log
 * messages and folder names, the helper array, the marker array and a large point buffer, and is
 * set up by the static initializer.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import filter.IsolationFilter;
import filter.IsolationMode;

import geometry.MutablePoint3d;
import geometry.Matrix4Double;
import geometry.Point4Float;
import geometry.Vector3Base;
import geometry.Vector3Double;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

/**
 * Holds only static members, so every caller shares the same markers, helper array, string table
 * and buffer.
 */
public class LayerExporter {

    /**
     * Starts as a one-element array with a default marker, so getMarkers never returns null unless
     * setMarkers is given null.
     */
    private static LayerMarker[] markers = new LayerMarker[] { new LayerMarker() };

    /** Shared state the point groups test; filled when the class loads. */
    public static LayerMarker[] getMarkers() {
        // Returns the live array rather than a copy, so changes a caller makes to its elements are
        // seen by every other user.
        return markers;
    }

    public static void setMarkers(LayerMarker[] value) {
        // Replaces the whole shared array, and later getMarkers calls return the new reference.
        markers = value;
    }

    /**
     * Table of seven entries filled by the static initializer and read by index for log messages
     * and work-folder names, so indices 0 to 6 are the valid range.
     */
    private static final String[] strings;
    public static final int SMALL_LIMIT = 1000000;
    /**
     * Passed to the FileRegistry collection calls as a cap and used as the length of buffer.
     */
    public static final int LARGE_LIMIT = 10000000;
    /**
     * Allocated once in the static initializer with LARGE_LIMIT empty slots.
     */
    public static final Point4Float[] buffer;
    /**
     * Set to a four-slot array by the static initializer and replaceable through setHelperArray.
     */
    private static Settings4[] helperArray;
    /**
     * Builds progress bookkeeping from the task's current percent, for example 30 gives maxCount
     * 30, maxTotal 30 and total 70, and returns null when the task has been asked to stop.
     */
    public static Stats createState(ProgressTask task) {
        Stats state = new Stats();
        // Without a task the start percent stays 0, so total is the full 100.
        state.maxCount = 0;
        if (task != null) {
            state.maxCount = task.getPercent();
        }
        state.total = 100 - state.maxCount;
        state.maxTotal = state.maxCount;
        // The task is marked interruptible on both the stop path and the normal path, so a stop
        // request only changes whether a state is returned.
        if (task != null && task.isStopRequested()) {
            task.setInterruptible(true);
            return null;
        }
        if (task != null) {
            task.setInterruptible(true);
        }
        return state;
    }
    /**
     * Picks the candidate whose offset from the start point, projected onto the start-to-end
     * direction, is shortest. For example, with start (0,0,0) and end (10,0,0), candidates (5,3,0)
     * and (2,9,0) project to lengths 5 and 2, so (2,9,0) is returned.
     */
    public static MutablePoint3d findNearestPoint(
        List<MutablePoint3d> points,
        PathKey sourceTransform,
        MutablePoint3d p1,
        MutablePoint3d p2,
        PathKey targetTransform
    ) {
        Settings4[] helpers = getHelperArray();
        MutablePoint3d nearestPoint = null;
        // A null or empty candidate list gives null before any transform lookup.
        if (CollectionUtil.isEmpty(points)) {
            return null;
        } else {
            // The endpoints are copied so the transform below does not move the caller's p1 and
            // p2. The candidates themselves are not transformed.
            MutablePoint3d start = new MutablePoint3d(p1);
            MutablePoint3d end = new MutablePoint3d(p2);
            // The lookup happens only when at least one key is given. A null matrix leaves the
            // copied endpoints in their original frame.
            if (targetTransform != null || sourceTransform != null) {
                Matrix4Double matrix = AppContext3.get().findTransform(targetTransform, sourceTransform);
                if (matrix != null) {
                    matrix.transform(start);
                    matrix.transform(end);
                }
            }

            Vector3Double projectionVector = Geometry2.vectorBetween(start, end);
            // A null direction, such as one the helper cannot form from the two endpoints, ends
            // the search with null.
            if (projectionVector == null) {
                return null;
            } else {
                // Starting at Double.MAX_VALUE means the first candidate with a finite projection
                // length always becomes the current best.
                double minLength = Double.MAX_VALUE;

                for(MutablePoint3d candidate : points) {
                    Vector3Double offset = Geometry2.vectorBetween(start, candidate);
                    if (offset == null && helpers != null) {
                        continue;
                    }

                    Vector3Base projection = (Vector3Base) Geometry2.projectOnto(offset, projectionVector, false);
                    double length = Geometry2.lengthOf(projection);
                    // The strict comparison keeps the earliest candidate when two projections have
                    // equal length.
                    if (length < minLength) {
                        if (nearestPoint == null) {
                            nearestPoint = new MutablePoint3d();
                        }

                        // Coordinates are copied into one result object, so the returned point is
                        // separate from the entries of the list.
                        nearestPoint.set(candidate.x, candidate.y, candidate.z);
                        minLength = length;
                    }
                }

                return nearestPoint;
            }
        }
    }
    /**
     * Collects each layer into its own list through collectLayerWeighted and keys the lists by
     * layer. Layers that produce null or no points are left out of the map.
     */
    private static Map<PersistentMap, List<Point2>> distributeLayers(
        List<AbstractFeature> foregroundFilters,
        List<PersistentMap> layers,
        List<AbstractFeature> backgroundFilters,
        boolean useBounds,
        int stride,
        ProgressTask task,
        int totalProgress,
        Function<? super Point2, Point2> pointTransform,
        Map<SpatialTile, SpatialTile> tiles,
        double densityFactor,
        int densitySeed
    ) {
        if (CollectionUtil.isEmpty(layers)) {
            return null;
        } else {
            Map<PersistentMap, List<Point2>> groupedPoints = new HashMap<>();
            // Integer division. With totalProgress 100 and 3 layers the segment is 33, so the
            // layers report 33, 66 and then 100, because the last layer always gets the full total
            // and absorbs the remainder.
            int segmentLength = totalProgress / layers.size();
            int currentProgress = 0;
            int index = 0;

            for(PersistentMap registry : layers) {
                // Each layer receives the progress value to reach when it finishes, not its own
                // share.
                currentProgress = index == layers.size() - 1 ? totalProgress : currentProgress + segmentLength;
                List<Point2> points = collectLayerWeighted(
                    foregroundFilters,
                    registry,
                    backgroundFilters,
                    useBounds,
                    stride,
                    task,
                    currentProgress,
                    pointTransform,
                    tiles,
                    densityFactor,
                    densitySeed
                );
                if (!CollectionUtil.isEmpty(points)) {
                    groupedPoints.put(registry, points);
                }

                ++index;
            }

            return groupedPoints;
        }
    }
    /**
     * Same progress split and grouping as distributeLayers, but each layer goes through
     * collectLayer with a point limit and density percent.
     */
    public static Map<PersistentMap, List<Point2>> distributeLayersOrdered(
        List<AbstractFeature> foregroundFilters,
        List<PersistentMap> layers,
        List<AbstractFeature> backgroundFilters,
        int pointLimit,
        boolean useBounds,
        int densityPercent,
        ProgressTask task,
        int totalProgress,
        Function<? super Point2, Point2> transform,
        Map<SpatialTile, SpatialTile> cache
    ) {
        if (CollectionUtil.isEmpty(layers)) {
            return null;
        } else {
            // A HashMap does not keep the order of the layers list, so later iteration over the
            // groups follows hash order.
            Map<PersistentMap, List<Point2>> groupedPoints = new HashMap<>();
            int segmentLength = totalProgress / layers.size();
            int currentProgress = 0;
            int index = 0;

            for(PersistentMap layer : layers) {
                currentProgress = index == layers.size() - 1 ? totalProgress : currentProgress + segmentLength;
                List<Point2> points = collectLayer(
                    foregroundFilters, layer, backgroundFilters, pointLimit, useBounds, densityPercent, task, currentProgress, transform, cache
                );
                if (!CollectionUtil.isEmpty(points)) {
                    groupedPoints.put(layer, points);
                }

                ++index;
            }

            return groupedPoints;
        }
    }
    /**
     * Collects per-layer groups and then merges them into one list in the target frame. An empty
     * or null layer list yields an empty list here, because gatherFromMap turns a null map into a
     * new list.
     */
    public static List<Point2> collectGeometry(
        List<AbstractFeature> foregroundFilters,
        List<PersistentMap> layers,
        List<AbstractFeature> backgroundFilters,
        PathKey targetTransform,
        int pointLimit,
        boolean useBounds,
        int densityPercent,
        ProgressTask task,
        int totalProgress,
        Function<? super Point2, Point2> transform,
        Map<SpatialTile, SpatialTile> cache
    ) {
        Map<PersistentMap, List<Point2>> layerPointMap = distributeLayersOrdered(
            foregroundFilters, layers, backgroundFilters, pointLimit, useBounds, densityPercent, task, totalProgress, transform, cache
        );
        return gatherFromMap(layerPointMap, targetTransform);
    }
    /**
     * Weighted counterpart of collectGeometry. It also returns an empty list rather than null when
     * no layer produced points.
     */
    public static List<Point2> collectGeometryWeighted(
        List<AbstractFeature> foregroundFilters,
        List<PersistentMap> layers,
        List<AbstractFeature> backgroundFilters,
        PathKey targetTransform,
        boolean useBounds,
        int stride,
        ProgressTask task,
        int totalProgress,
        Function<? super Point2, Point2> transform,
        Map<SpatialTile, SpatialTile> cache,
        double densityFactor,
        int densitySeed
    ) {
        Map<PersistentMap, List<Point2>> layerPointMap = distributeLayers(
            foregroundFilters,
            layers,
            backgroundFilters,
            useBounds,
            stride,
            task,
            totalProgress,
            transform,
            cache,
            densityFactor,
            densitySeed
        );
        return gatherFromMap(layerPointMap, targetTransform);
    }
    /**
     * Each group is transformed from the frame of its own layer's store into the target frame
     * before being appended. Groups are appended in the map's iteration order.
     */
    public static List<Point2> gatherFromMap(Map<PersistentMap, List<Point2>> layerPointMap, PathKey targetTransform) {
        if (layerPointMap != null && !layerPointMap.isEmpty()) {
            List<Point2> allPoints = new ArrayList<>();
            List<Point2> transformedPoints;
            for(Map.Entry<PersistentMap, List<Point2>> entry : layerPointMap.entrySet()) {
                PersistentMap registry = entry.getKey();
                List<Point2> points = entry.getValue();
                // Because transformCopies returns null for an empty group, the emptiness check
                // below also covers layers whose lists held no points.
                transformedPoints = transformCopies(points, registry.openStore(), targetTransform);
                if (!CollectionUtil.isEmpty(transformedPoints)) {
                    allPoints.addAll(transformedPoints);
                }
            }

            return allPoints;
        } else {
            // Returns a fresh empty list, not null, so callers of the collectGeometry methods can
            // add to the result directly.
            return new ArrayList<>();
        }
    }
    /**
     * Returns null for a null or empty input, so callers must check before using the result.
     */
    private static List<Point2> transformCopies(
        List<Point2> sourcePoints,
        PathKey sourceTransform,
        PathKey targetTransform
    ) {
        if (sourcePoints != null && !sourcePoints.isEmpty()) {
            List<Point2> allPoints = new ArrayList<>();
            Matrix4Double transform = AppContext3.lookupTransform(sourceTransform, targetTransform);
            // With a transform, each point is turned into a 3D point, moved, and wrapped in a new
            // Node2, so the source points stay untouched.
            if (transform != null) {
                for(Point2 node : sourcePoints) {
                    MutablePoint3d point = node.toPoint3d();
                    transform.transform(point);
                    allPoints.add(new Node2(point));
                }
            } else {
                // Without a transform, the same Point2 objects are placed in the new list, so the
                // result shares its elements with the input.
                allPoints.addAll(sourcePoints);
            }

            return allPoints;
        } else {
            return null;
        }
    }
    /**
     * Streams points from every layer into the sink rather than building lists, using the same
     * per-layer progress targets as the collecting methods. A null or empty layer list does
     * nothing.
     */
    public static void renderLayers(
        Consumer<Point2> sink,
        List<AbstractFeature> foregroundFilters,
        List<PersistentMap> layers,
        List<AbstractFeature> backgroundFilters,
        boolean useBounds,
        int densityPercent,
        ProgressTask task,
        int totalProgress,
        Map<SpatialTile, SpatialTile> cache,
        double densityFactor,
        int densitySeed,
        boolean allowSparseLayers
    ) {
        if (!CollectionUtil.isEmpty(layers)) {
            int segmentLength = totalProgress / layers.size();
            int currentProgress = 0;
            int index = 0;

            for(PersistentMap layer : layers) {
                // The last layer gets totalProgress exactly, so integer-division remainders never
                // leave the final progress short.
                currentProgress = index == layers.size() - 1 ? totalProgress : currentProgress + segmentLength;
                renderLayer(
                    sink,
                    foregroundFilters,
                    layer,
                    backgroundFilters,
                    useBounds,
                    densityPercent,
                    task,
                    currentProgress,
                    cache,
                    densityFactor,
                    densitySeed,
                    allowSparseLayers
                );
                ++index;
            }
        }
    }
    /**
     * Ordered counterpart of renderLayers, passing a point limit through to each layer.
     */
    public static void renderLayersOrdered(
        Consumer<Point2> sink,
        List<AbstractFeature> foregroundFilters,
        List<PersistentMap> layers,
        List<AbstractFeature> backgroundFilters,
        int pointLimit,
        boolean useBounds,
        int densityPercent,
        ProgressTask task,
        int totalProgress,
        Map<SpatialTile, SpatialTile> cache,
        boolean allowSparseLayers
    ) {
        if (!CollectionUtil.isEmpty(layers)) {
            int segmentLength = totalProgress / layers.size();
            int currentProgress = 0;
            int index = 0;

            for(PersistentMap layer : layers) {
                currentProgress = index == layers.size() - 1 ? totalProgress : currentProgress + segmentLength;
                renderLayerOrdered(
                    sink,
                    foregroundFilters,
                    layer,
                    backgroundFilters,
                    pointLimit,
                    useBounds,
                    densityPercent,
                    task,
                    currentProgress,
                    cache,
                    allowSparseLayers
                );
                ++index;
            }
        }
    }
    /**
     * Renders one layer only when it is non-null and at least one foreground filter is given. Only
     * a FileRegistry can stream into the sink, and any other layer kind is logged as an error.
     */
    private static void renderLayer(
        Consumer<Point2> sink,
        List<AbstractFeature> foregroundFilters,
        PersistentMap layer,
        List<AbstractFeature> backgroundFilters,
        boolean useBounds,
        int stride,
        ProgressTask task,
        int totalProgress,
        Map<SpatialTile, SpatialTile> cache,
        double densityFactor,
        int densitySeed,
        boolean allowSparseLayers
    ) {
        Settings4[] helpers = getHelperArray();
        if (layer != null) {
            if (!CollectionUtil.isEmpty(foregroundFilters)) {
                if (layer instanceof FileRegistry registry) {
                    registry.renderInto(sink, foregroundFilters, backgroundFilters, useBounds, stride, task, totalProgress, cache, densityFactor, densitySeed, allowSparseLayers);
                    if (helpers == null) {
                        Log.LOG.error(strings[6]);
                    }
                } else {
                    Log.LOG.error(strings[6]);
                }

                // Progress is set to the target after the layer is handled, including when it
                // could not be rendered, so a multi-layer run still advances.
                if (task != null) {
                    task.getStorage().setProgress((float) totalProgress);
                }
            }
        }
    }
    /**
     * Same guard and progress rules as renderLayer, but calls the ordered rendering routine with a
     * point limit and logs a different message.
     */
    private static void renderLayerOrdered(
        Consumer<Point2> sink,
        List<AbstractFeature> foregroundFilters,
        PersistentMap layer,
        List<AbstractFeature> backgroundFilters,
        int pointLimit,
        boolean useBounds,
        int stride,
        ProgressTask task,
        int totalProgress,
        Map<SpatialTile, SpatialTile> cache,
        boolean allowSparseLayers
    ) {
        Settings4[] helpers = getHelperArray();
        if (layer != null) {
            if (!CollectionUtil.isEmpty(foregroundFilters)) {
                if (layer instanceof FileRegistry registry) {
                    registry.renderIntoOrdered(
                        sink, foregroundFilters, backgroundFilters, pointLimit, useBounds, stride, task, totalProgress, cache, allowSparseLayers
                    );
                    if (helpers == null) {
                        Log.LOG.error(strings[0]);
                    }
                } else {
                    Log.LOG.error(strings[0]);
                }

                if (task != null) {
                    task.getStorage().setProgress((float) totalProgress);
                }
            }
        }
    }
    /**
     * Returns null for a null layer or an empty foreground filter list, and otherwise a new list,
     * possibly empty, filled by the layer.
     */
    private static List<Point2> collectLayer(
        List<AbstractFeature> foregroundFilters,
        PersistentMap layer,
        List<AbstractFeature> backgroundFilters,
        int pointLimit,
        boolean useBounds,
        int stride,
        ProgressTask task,
        int totalProgress,
        Function<? super Point2, Point2> transform,
        Map<SpatialTile, SpatialTile> cache
    ) {
        if (layer == null) {
            return null;
        } else if (!CollectionUtil.isEmpty(foregroundFilters)) {
            List<Point2> points;
            if (layer instanceof FileRegistry registry) {
                points = new ArrayList<>();
                // The FileRegistry path fills the list itself with LARGE_LIMIT as a cap and
                // reports progress through the task. Other layers are laid out directly with a
                // final argument of 1.
                registry.collectInto(foregroundFilters, backgroundFilters, points, pointLimit, LARGE_LIMIT, useBounds, stride, task, totalProgress, transform, cache);
            } else {
                points = new ArrayList<>();
                layer.layout(foregroundFilters, backgroundFilters, points, useBounds, stride, transform, 1);
            }

            // Runs after either path, so the task shows the target value even if the layer
            // reported nothing itself.
            if (task != null) {
                task.getStorage().setProgress((float) totalProgress);
            }

            return points;
        } else {
            return null;
        }
    }
    /**
     * Same null rules as collectLayer, but the FileRegistry path takes the density factor and seed
     * for weighted collection.
     */
    private static List<Point2> collectLayerWeighted(
        List<AbstractFeature> foregroundFilters,
        PersistentMap layer,
        List<AbstractFeature> backgroundFilters,
        boolean useBounds,
        int pointLimit,
        ProgressTask task,
        int totalProgress,
        Function<? super Point2, Point2> transform,
        Map<SpatialTile, SpatialTile> cache,
        double densityFactor,
        int densitySeed
    ) {
        if (layer == null) {
            return null;
        } else if (!CollectionUtil.isEmpty(foregroundFilters)) {
            List<Point2> points;
            if (layer instanceof FileRegistry registry) {
                points = new ArrayList<>();
                registry.collectIntoWeighted(
                    foregroundFilters,
                    backgroundFilters,
                    points,
                    LARGE_LIMIT,
                    useBounds,
                    pointLimit,
                    task,
                    totalProgress,
                    transform,
                    cache,
                    densityFactor,
                    densitySeed
                );
            } else {
                points = new ArrayList<>();
                layer.layout(
                    foregroundFilters,
                    backgroundFilters,
                    points,
                    useBounds,
                    pointLimit,
                    transform,
                    1
                );
            }

            if (task != null) {
                task.getStorage().setProgress((float) totalProgress);
            }

            return points;
        } else {
            return null;
        }
    }
    /**
     * Collects points from the spatial tiles that the state's index returns for its bounds and
     * density, then moves them from the state's source frame into the target frame. Returns null
     * when the state or its index is missing.
     */
    public static List<Point2> collectFromModel(
        AppState state,
        PathKey targetTransform,
        int densityPercent,
        ProgressTask task,
        int totalProgress,
        Function<? super Point2, Point2> transform,
        Map<SpatialTile, SpatialTile> cache
    ) {
        if (state != null && state.getIndex() != null) {
            List<Point2> allPoints = new ArrayList<>();
            Set<?> tiles = state.getIndex().query(state.getBounds(), densityPercent);
            // With no tiles, progress jumps to the total before returning null, so a caller's
            // progress bar still completes.
            if (CollectionUtil.isEmpty(tiles)) {
                if (task != null) {
                    task.getStorage().setProgress((float) totalProgress);
                }

                return null;
            } else {
                float startProgress = task != null ? task.getProgress() : 0;
                int currentProgress = 0;
                // Spreads the remaining progress evenly over the tiles. With the task at 20, a
                // total of 80 and 4 tiles the step is 15, giving 35, 50, 65 and 80.
                float segmentLength = (totalProgress - startProgress) / tiles.size();

                for(Object tile : tiles) {
                    // Each element of the set is cast to SpatialTile, so the index must return
                    // only tiles.
                    List<Point2> points = ((SpatialTile) tile).collectItemsFor(state, 1, transform, false, false, null, cache);
                    if (!CollectionUtil.isEmpty(points)) {
                        allPoints.addAll(points);
                    }

                    ++currentProgress;
                    if (task != null) {
                        // The (int) cast truncates each step before it is stored as a float, so
                        // fractional progress is dropped.
                        task.getStorage().setProgress((float) (int) (startProgress + currentProgress * segmentLength));
                    }
                }

                // If no tile yielded points, the list is empty and transformCopies returns null.
                return transformCopies(allPoints, state.getSourcePath(), targetTransform);
            }
        } else {
            return null;
        }
    }
    /**
     * Selects points within exportRadius of a world position by appending a sphere-based isolation
     * filter to a copy of the base filters, so the caller's list is not changed.
     */
    public static List<Point2> buildFromPoint(
        @TypeUseAnnotation MutablePoint3d worldIntersection,
        Document3 document,
        double exportRadius,
        List<AbstractFeature> baseFilters,
        List<PersistentMap> layers,
        List<AbstractFeature> backgroundFilters,
        boolean useBounds,
        int stride,
        Function<? super Point2, Point2> transform,
        int depth,
        Map<SpatialTile, SpatialTile> cache
    ) {
        // The sphere must be centred and sized before update and before the filter is built from
        // it.
        Sphere2 selectionSphere = new Sphere2(null, document);
        selectionSphere.setCenter(worldIntersection, document, false);
        selectionSphere.setRadius(exportRadius, false);
        selectionSphere.update();
        List<AbstractFeature> filters = new ArrayList<>();
        if (baseFilters != null) {
            filters.addAll(baseFilters);
        }

        filters.add(new IsolationFilter(selectionSphere, selectionSphere.getMode()));
        // The document is passed as the target frame, depth becomes the point limit and stride the
        // density percent, and there is no task, with a progress total of 0.
        return collectGeometry(filters, layers, backgroundFilters, document, depth, useBounds, stride, null, 0, transform, cache);
    }
    /**
     * Weighted counterpart of buildFromPoint, collecting through collectGeometryWeighted with the
     * given density factor and seed.
     */
    public static List<Point2> buildFromPointWeighted(
        @TypeUseAnnotation MutablePoint3d worldIntersection,
        Document3 document,
        double exportRadius,
        List<AbstractFeature> baseFilters,
        List<PersistentMap> layers,
        List<AbstractFeature> backgroundFilters,
        boolean useBounds,
        int pointLimit,
        Function<? super Point2, Point2> transform,
        Map<SpatialTile, SpatialTile> cache,
        double densityFactor,
        int densitySeed
    ) {
        Sphere2 selectionSphere = new Sphere2(null, document);
        selectionSphere.setCenter(worldIntersection, document, false);
        selectionSphere.setRadius(exportRadius, false);
        selectionSphere.update();
        List<AbstractFeature> filters = new ArrayList<>();
        if (baseFilters != null) {
            filters.addAll(baseFilters);
        }

        filters.add(new IsolationFilter(selectionSphere, selectionSphere.getMode()));
        return collectGeometryWeighted(
            filters,
            layers,
            backgroundFilters,
            document,
            useBounds,
            pointLimit,
            null,
            0,
            transform,
            cache,
            densityFactor,
            densitySeed
        );
    }
    /**
     * Isolates the model state to a box built around the shape, collects its points, and then
     * undoes the isolation. Returns null when there is no state.
     */
    public static List<Point2> buildFromShape(
        Frame2 shape,
        Document3 document,
        double xScale,
        double yScale,
        double zScale,
        double brushRadius,
        AppState state,
        Map<SpatialTile, SpatialTile> cache
    ) {
        if (state == null) {
            return null;
        } else {
            // The box runs from minus half to plus half of each horizontal scale. For example,
            // xScale 4 gives -2 to 2, while zScale is passed as it is.
            double halfWidth = 0.5 * xScale;
            double halfDepth = 0.5 * yScale;
            ChangeResult shapeDelta = ChangeResult.create(shape, document, -halfWidth, -halfDepth, zScale, halfWidth, halfDepth, brushRadius, "", 0.0F, false, false, false, false, false);
            // The isolation must be in place before collectFromModel so the index query sees only
            // the shape's region.
            state.isolate(shapeDelta, document, IsolationMode.ISOLATE);
            // Uses density 2 and Node2::new, and the state's source frame is mapped into the
            // document frame.
            List<Point2> returnable = collectFromModel(state, document, 2, null, 0, Node2::new, cache);
            // Releasing the change afterwards returns the state to how it was before the call.
            state.release(shapeDelta);
            return returnable;
        }
    }
    /**
     * Generates points from the shape with the given range, noise and random source and exports
     * them. A null shape gives null points, so the export returns false.
     */
    public static boolean exportRandom(
        Path workspaceRoot,
        Random random,
        double range,
        double noise,
        Item2 shape,
        Path exportRoot
    ) {
        List<Point2> points = shape == null ? null : shape.generatePoints(range, noise, random);
        return exportList(workspaceRoot, points, exportRoot);
    }
    /**
     * SneakyThrows lets checked exceptions from the calls below pass out without being declared.
     */
    @SneakyThrows
    public static boolean exportList(Path workspaceRoot, List<Point2> points, Path exportRoot) {
        // A null or empty list returns false before any folder is created.
        if (CollectionUtil.isEmpty(points)) {
            return false;
        } else {
            BoundingBox2 bounds = new BoundingBox2();
            // The bounds cover every point and are handed to the exporter below.
            bounds.include(points);
            ReadContext exporter = ReadContext.XYZ;
            FileUtil.ensureDirectory(workspaceRoot);
            Path folder = workspaceRoot.resolve(strings[1]);
            Path imageSource = folder.resolve(strings[4] + exporter.getExtension().getDottedExtension());
            // A null result from the write means nothing usable was written, so the export stops
            // and returns false.
            PropertyStore pointSource = RecordIO.write(points, imageSource, null, exporter);
            if (pointSource == null) {
                return false;
            } else {
                Path imageDestination = folder.resolve(strings[2]);
                FileUtil.ensureDirectory(imageDestination);
                FileUtil.ensureDirectory(exportRoot);
                // Both output folders are emptied before the export unless they contain the input
                // file, which would otherwise be deleted before it is read.
                clearUnlessHolding(imageDestination, imageSource);
                clearUnlessHolding(exportRoot, imageSource);
                boolean result = ImageExporter.exportTo(imageSource, exporter, imageDestination, exportRoot, bounds, null, 100, null);
                try {
                    // When the work folder is the workspace root itself, only the written file is
                    // removed so the root survives. Otherwise the whole work folder is deleted.
                    if (folder.equals(workspaceRoot)) {
                        Files.deleteIfExists(imageSource);
                    } else {
                        FileUtils.deleteDirectory(folder.toFile());
                    }
                } catch (IOException deleteError) {
                    // A failed clean-up is only logged, and the export result is still returned.
                    Log.LOG.error(strings[5]);
                    Log.LOG.error(Log.describe(deleteError));
                }

                return result;
            }
        }
    }
    /**
     * Exports an existing point file whose reader is chosen from its extension, passing angle
     * where exportList passes 100. Returns false when the resolved format is not a ReadContext.
     */
    @SneakyThrows
    public static boolean exportFromFile(
        Path workspaceRoot,
        Path imageSource,
        Path exportRoot,
        ProgressTask progress,
        int angle
    ) {
        Settings4[] helpers = getHelperArray();
        FileExtension extension = FileUtil.extensionOf(imageSource);
        var format = Storage.CLOUD.resolve(extension);
        if (format instanceof ReadContext readContext && helpers != null) {
            FileUtil.ensureDirectory(workspaceRoot);
            Path folder = workspaceRoot.resolve(strings[2]);
            // The destination folder is nested inside the work folder under the same name.
            Path imageDestination = folder.resolve(strings[2]);
            FileUtil.ensureDirectory(imageDestination);
            FileUtil.ensureDirectory(exportRoot);
            clearUnlessHolding(imageDestination, imageSource);
            clearUnlessHolding(exportRoot, imageSource);
            boolean result = ImageExporter.exportTo(imageSource, readContext, imageDestination, exportRoot, null, progress, angle, null);
            try {
                // The work folder is deleted only when it is not the workspace root, and the input
                // file itself is never deleted here.
                if (!folder.equals(workspaceRoot)) {
                    FileUtils.deleteDirectory(folder.toFile());
                }
            } catch (IOException deleteError) {
                Log.LOG.error(strings[3]);
                Log.LOG.error(Log.describe(deleteError));
            }

            return result;
        }

        return false;
    }
    /**
     * Empties the folder, unless it holds the input: the names of the work folders are hidden, and where a name is
     * missing the folder is the one the input was written to, so nothing is cleared.
     */
    private static void clearUnlessHolding(Path directory, Path input) {
        // Both paths are made absolute and normalized first, so relative or dotted forms compare
        // correctly. Path.startsWith matches whole name elements, for example an input at
        // /w/a/in.xyz keeps /w/a intact but lets /w/b be cleared.
        if (!input.toAbsolutePath().normalize().startsWith(directory.toAbsolutePath().normalize())) {
            FileUtil.clearDirectory(directory);
        }
    }
    public static void setHelperArray(Settings4[] helpers) {
        helperArray = helpers;
    }
    public static Settings4[] getHelperArray() {
        return helperArray;
    }
    static {
        // Seven slots, matching the indices read from strings elsewhere in the class.
        String[] decoded = new String[7];
        // Installs a four-slot array, so getHelperArray returns a non-null array unless
        // setHelperArray later replaces it.
        setHelperArray(new Settings4[4]);
        int count = 0;
        // two encoded runs of length-prefixed chunks, each run with its own key
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0013';
        int key = 25;
        // Starts one before the text because each pass first steps past the length character at
        // the current position.
        int position = -1;
        boolean lastRun = false;
        // An empty encoded text skips decoding and fills every slot with the empty string.
        if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters and is combined with the run's key
                // before the XOR.
                switch (index % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After the chunk, position lands on the character that gives the next chunk's length.
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // When the first run is used up, the second run is loaded with its own text, length
            // and key. When the second run ends, the loop stops.
            if (lastRun) {
                break;
            }
            lastRun = true;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u001d';
            key = 127;
            position = -1;
        }
        // A static final must be assigned exactly once in the initializer, so the table is
        // published only after decoding finishes.
        strings = decoded;
        // Allocates LARGE_LIMIT references up front, all null until filled.
        buffer = new Point4Float[LARGE_LIMIT];
    }
}
