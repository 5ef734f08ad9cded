/*
 * Resolves a screen position into a picked scene target. pickTarget merges hit tests on a given
 * document, a primary viewport pick, spatial-index targets and sorted Java 3D canvas picks from
 * collectPicks, and sorts these candidates by eye distance. It turns each candidate into a Marker2
 * through makeHit and picks a best, a first-child and a first-parent target. The static
 * initializer fills the message table and creates the two Profilers that time the viewport and
 * canvas picks. findTarget and filterBehaviors read targets back out of a finished marker, and
 * pickWithTransform maps a ray into an attribute's document space before intersecting it.
 */
package unnamed;

import java.util.Arrays;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Tuple3Distance;
import geometry.Vector3Double;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import app.image.FilterType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jogamp.java3d.Node;
import org.jogamp.java3d.utils.picking.PickCanvas;
import org.jogamp.java3d.utils.picking.PickResult;

public class PickUtil {
    public static final boolean ENABLED = true;
    /**
     * Set at the end of the static initializer; collectPicks queries the spatial index only once
     * it is true.
     */
    private static boolean              initialized;
    public static final double MAX_RANGE                  = 10000.0;
    public static final double DEFAULT_STEP               = 0.1;
    public static final float  FINE_TOLERANCE             = 0.02f;
    public static final double SNAP_DISTANCE              = 0.2;
    public static final double MIN_STEP                   = DEFAULT_STEP;
    public static final double EPSILON                    = 0.005;
    public static       double pickTolerance              = 0.02;
    public static final int    MODE_POV                   = 2;
    public static final double SCALE_FACTOR               = 0.05;
    public static final int LEVEL_ITEM  = 1;
    public static final int LEVEL_NODE  = 2;
    public static final int LEVEL_ROOT  = 3;
    public static final double EPSILON_SMALL = 0.005;
    public static final int    MAX_HITS                    = 10;
    public static       double scale        = 0.01;
    private static final boolean DEBUG_ENABLED = false;
    /**
     * Times the viewport pick in pickTarget; the canvas pick in collectPicks uses secondaryCache
     * the same way.
     */
    private static final Profiler primaryCache;
    private static final Profiler secondaryCache;
    /**
     * Log text fragments, read by fixed index and filled once by the static initializer.
     */
    private static final String[] messages;

    static {
        // Fifteen slots, filled in order by each decoded entry, so both blocks together must hold
        // at most fifteen entries.
        String[] decoded = new String[15];
        int count = 0;
        // Two blocks of length-prefixed entries, each XOR-encoded with its own key
        String packed = "";
        int packedLength = packed.length();
        // Length of the first entry of the first block; each later length is read from the
        // character that follows the previous entry.
        char entryLength = '\u0019';
        int pos = -1;
        int key = 119;
        boolean lastBlock = false;
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            // pos starts at -1 and, after an entry, rests on its length prefix, so this increment
            // always steps past the prefix onto the entry text.
            pos++;
            char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with the character index over a period of seven and is combined
                // with the block key, so equal characters decode differently at different
                // positions.
                switch (index % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            } while (++index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += entryLength;
            // Data remains in this block, so the character at pos gives the next entry's length.
            if (pos < packedLength) {
                entryLength = packed.charAt(pos);
            } else if (lastBlock) {
                break;
            } else {
                // Starts the second block with its own first length and key; lastBlock makes the
                // next exhaustion end the loop.
                packed = "";
                packedLength = packed.length();
                entryLength = '\f';
                pos = -1;
                key = 47;
                lastBlock = true;
            }
        }
        messages = decoded;
        initialized = true;
        // The profilers are created after messages is assigned because their labels are taken from
        // it.
        primaryCache = Profiler.create(messages[6], 1000, false);
        secondaryCache = Profiler.create(messages[4], 1000, false);
    }

    /**
     * Moves the canvas pick shape to (x, y) and returns all hits in the canvas's sorted order; an
     * exception during the pick leaves the result null, so callers must handle null.
     */
    public static PickResult[] pickSorted(int x, int y, PickCanvas canvas) {
        var startTime = System.currentTimeMillis();
        canvas.setShapeLocation(x, y);
        PickResult[] rc = null;
        try {
            rc = canvas.pickAllSorted();
        } catch (Exception ex) {
            // a failed pick yields no results
        }
        // Timing is logged only in debug mode and only when at least one hit came back.
        if (Viewport2.debugEnabled) {
            var count = rc != null ? rc.length : 0;
            if (count > 0) {
                Log.LOG.debug(messages[11] + count + messages[13] + (System.currentTimeMillis() - startTime) + messages[3]);
            }
        }
        return rc;
    }

    /**
     * Returns a marker describing what lies under (x, y). A null scene gives an empty marker. When
     * resolvePoint is false the marker is returned right after the candidate loop; otherwise its
     * shape is finally set to either the best candidate's point or the primary viewport hit,
     * whichever the distance test below favours.
     */
    @TypeUseAnnotation
    public static Marker2 pickTarget(int x, int y, GameHost scene,
                                     @TypeUseMarker Document2 target,
                                     boolean resolvePoint, boolean includeTarget, boolean includeChildren,
                                     double radius, double time, ModeFilter filter, boolean strict) {
        // When the kind table is null, candidates without a node and self-matches are not skipped,
        // every candidate enters the winner logic, and candidate distances count as infinite.
        var program = PickState.getKindTable();
        var startTime = System.currentTimeMillis();
        var markerColor = new Marker2(scene);
        // Early exit if no scene
        if (scene == null) {
            return markerColor;
        }
        Viewport2 viewport = scene.getViewport();
        SceneNode2 selectedItem = viewport != null ? viewport.getSelection() : null;
        // A selected marker accepts every candidate distance and never falls back to the primary
        // hit.
        markerColor.selected = selectedItem != null && selectedItem.state.selected;
        // Step 1: Camera + ray
        MutablePoint3d cameraPoint = scene.getEyePosition((Object) null);
        Vector3Double cameraVector = new Vector3Double();
        scene.getCamera(cameraVector, new MutablePoint3d(), new Vector3Double(), null);
        // The direction is a copy of the camera vector that getCamera filled in.
        Vector3Double directionVector = new Vector3Double(cameraVector);
        // Step 2: Hit tests against the target
        ViewSettings viewSettings = scene.getViewSettings();
        if (target != null) {
            // Four queries on the target fill the marker's vertex, face, edge and overlay slots
            // with their int results as returned.
            int result = target.findNearest(x, y, scene, cameraPoint, time);
            int num1 = target.findNearestInRange(x, y, scene, cameraPoint, time);
            int num2 = target.findNearestOnLine(x, y, scene, cameraPoint, time);
            int num3 = target.findHit(x, y, viewSettings, scene, cameraPoint, directionVector, time);
            markerColor.state.setSceneEdge(num2);
            markerColor.state.setSceneFace(num1);
            markerColor.state.setSceneVertex(result);
            markerColor.state.setOverlayVertex(num3);
            markerColor.state.setCanvas(scene);
            if (Viewport2.debugEnabled) {
                boolean reported = false;
                if (markerColor.state.hasAny()) {
                    Log.LOG.error(x + messages[2] + y + (messages[7] + markerColor.state.toString()));
                    // reported stays false without the kind table, so in that case the no-hit
                    // message is logged as well.
                    reported = program != null;
                }
                if (!reported) {
                    Log.LOG.error(x + messages[10] + y + messages[14]);
                }
            }
        }
        PickState primaryHit = null;
        if (viewport != null) {
            var t1 = System.currentTimeMillis();
            // The viewport pick runs inside the primary profiler's synchronized scope; anything
            // over 200 ms is logged with its elapsed time.
            try (var scope = primaryCache.startSynchronized()) {
                primaryHit = viewport.pick(x, y, filter, strict, false, 0, true);
            }
            if ((System.currentTimeMillis() - t1) > 200) {
                Log.LOG.error(viewport.getTitle() + messages[8] + Log.elapsedSince(t1));
            }
        }
        markerColor.setPrimaryNode(primaryHit);
        MutablePoint3d hitPoint = null;
        if (primaryHit != null) {
            hitPoint = primaryHit.getElement();
        }
        // Eye distance to the primary hit; it stays infinite without a primary hit, so then every
        // finite candidate counts as near.
        double yBest = Double.POSITIVE_INFINITY;
        if (hitPoint != null) {
            yBest = Geometry2.distance((Tuple3Distance) cameraPoint, (Tuple3Distance) hitPoint);
        }
        List<PickState> candidates = markerColor.getItems();
        // Add the octree item itself as a candidate
        if (primaryHit != null && primaryHit.getMode() == PickMode2.OCTREE_CONTEXT &&
                primaryHit.extra instanceof ImportedCloudNode) {
            PickState match = new PickState(primaryHit);
            match.setPayload(primaryHit.extra, PickMode2.ITEM);
            match.extra = primaryHit.getPayload();
            candidates.add(match);
        }
        MutablePoint3d bestPoint = null;
        Object bestItem = null;
        boolean isVisible = false;
        boolean settled = false;
        boolean found = false;
        boolean childFound = false;
        boolean parentFound = false;
        var behaviorTolerance = DEFAULT_STEP;
        // Step 3: Collect additional picks
        List<PickState> reliablePicks = collectPicks(x, y, scene, new TargetFilter(viewport), time);
        if (!CollectionUtil.isEmpty(reliablePicks)) {
            candidates.addAll(reliablePicks);
        }
        // Sorting first makes the first child and parent fallbacks and yFirst belong to the
        // closest qualifying candidates.
        PickState.sortByDistance(candidates, cameraPoint);
        // Step 4: Match picks with targets
        var t2 = System.currentTimeMillis();
        // Eye distance of the first accepted winner; later winners must lie within five times
        // max(yFirst, 1), e.g. 0.4 gives a limit of 5.0 and 3.0 gives 15.0.
        var yFirst = Double.POSITIVE_INFINITY;
        for (PickState candidate : candidates) {
            Point2 node = candidate.getNode();
            if (node == null && program != null) {
                continue;
            }
            // Payloads
            Object behaviorItem = candidate.getPayload();
            Object extra = candidate.extra;
            // Skip self-targeting unless allowed
            if (!includeTarget && matches(target, behaviorItem) && null != program) {
                continue;
            }
            // Create a Marker from this hit
            var hit = makeHit(behaviorItem, node, cameraPoint, target, includeTarget, includeChildren, radius, scene);
            if (hit != null) {
                hit.hitData = extra;
                hit.context = scene;
            }
            // Set first intersect point
            if (hit.hasShape() && !markerColor.hasShape()) {
                markerColor.setShape(hit.getShape());
            }
            // Record the hit data when the target itself was hit
            if (hit.payload != null && hit.payload == target && hit.hitData != hit.payload) {
                markerColor.state.setDetail(hit.hitData);
            }
            var payload = hit.payload;
            // Outcome flags
            var fromBehavior = hit.locked && (hit.hasShape()) && payload != null;
            fromBehavior = !includeTarget && fromBehavior ? payload != target : fromBehavior;
            // fromChild and fromParent both need an unlocked hit with a shape; a SceneGroup
            // payload counts only as a parent, any other Item2 only as a child.
            var fromChild = !hit.locked && (hit.hasShape()) && payload instanceof Item2 && !(payload instanceof SceneGroup);
            SceneGroup parent = null;
            if (payload instanceof SceneGroup group) {
                parent = group;
            }
            var fromParent = !hit.locked && (hit.hasShape()) && parent != null;
            // Reset for each candidate; the value left by the last candidate is also the tolerance
            // used in the fallback test after the loop.
            behaviorTolerance = DEFAULT_STEP;
            if (payload instanceof Item2 item2) {
                behaviorTolerance = item2.getSnapTolerance(DEFAULT_STEP);
            }
            // Resolve reference point
            var yCandidate = Double.POSITIVE_INFINITY;
            if (hit.getShape() != null) {
                yCandidate = Geometry2.distance((Tuple3Distance) cameraPoint, (Tuple3Distance) hit.getShape());
                if (program == null) yCandidate = Double.POSITIVE_INFINITY;
            }
            // Decide if this hit wins
            var nearByNode = markerColor.selected || (yCandidate < (yBest + behaviorTolerance))
                    || (viewport != null &&
                    viewport.getViewMode() == ViewMode.TOP_VIEW) || (viewport != null &&
                    viewport.getViewMode() == ViewMode.POV && fromParent)
                    || hit.origin != null;
            if (nearByNode || program == null) {
                // After the first winner, a later candidate replaces it only if its marker is
                // dirty, and a dirty winner sets settled so that no later candidate replaces it.
                if (!settled && fromBehavior) {
                    var useNearby = !found || (yCandidate < (5 * Math.max(yFirst, 1.0)));
                    if (useNearby && (hit.dirty || !found)) {
                        bestPoint = hit.getShape();
                        bestItem = hit.payload;
                        // A snapped origin marks the result visible, which later keeps this point
                        // over the primary hit.
                        if (hit.origin != null) {
                            isVisible = true;
                        }
                        markerColor.setShape(bestPoint);
                        markerColor.bestTarget = bestItem;
                        markerColor.visible = isVisible;
                        markerColor.label = hit.label;
                        markerColor.dirty = hit.dirty;
                        settled = hit.dirty;
                        found = true;
                        if (yFirst == Double.POSITIVE_INFINITY) {
                            yFirst = yCandidate;
                        }
                        markerColor.setOverrideNode(candidate);
                    }
                }
                // First child fallback
                if (!childFound && fromChild) {
                    markerColor.childTarget = hit.payload;
                    markerColor.clipBounds = hit.getShape();
                    childFound = true;
                }
                // First parent fallback
                if (!parentFound && fromParent) {
                    markerColor.owner = parent;
                    markerColor.bounds = hit.getShape();
                    markerColor.ownerData = hit.hitData;
                    parentFound = true;
                }
            }
        }
        if (System.currentTimeMillis() - t2 > 100) {
            Log.LOG.error(messages[12] + Log.elapsedSince(t2));
        }
        // No winning point marks the marker dirty.
        if (bestPoint == null) {
            markerColor.dirty = true;
        }
        if (System.currentTimeMillis() - startTime > 1000) {
            Log.LOG.error(messages[9] + Log.elapsedSince(startTime));
        }
        // Step 6: If the caller didn't ask for point resolution, return the base Marker2
        if (!resolvePoint) {
            return markerColor;
        }
        // Step 7: Handle self-hit if matches target
        if (bestPoint != null && bestItem == target) {
            if (Viewport2.debugEnabled) {
                Log.LOG.debug(messages[5] + target.getDisplayName() + messages[1]);
            }
            markerColor.setPrimaryNode((PickState) null);
            return markerColor;
        }
        // Step 8: Without a primary hit there is nothing to fall back to
        if (hitPoint == null) {
            return markerColor;
        }
        MutablePoint3d best;
        if (bestPoint == null) {
            best = hitPoint;
            markerColor.dirty = true;
        } else if (isVisible) {
            best = bestPoint;
            markerColor.setPrimaryNode((PickState) null);
        } else {
            // Fall back to the primary hit when it is clearly closer than the chosen target
            best = bestPoint;
            var distanceToBest = Geometry2.distance((Tuple3Distance) cameraPoint, (Tuple3Distance) bestPoint);
            if (!markerColor.selected && (yBest < (distanceToBest - behaviorTolerance)) &&
                    viewport != null && viewport.getViewMode() != ViewMode.TOP_VIEW) {
                // set overwrites the coordinates of the winner's point object rather than
                // replacing the reference.
                best.set(hitPoint);
                markerColor.bestTarget = null;
                markerColor.dirty = true;
                markerColor.setOverrideNode((PickState) null);
                if (program == null) {
                    markerColor.setPrimaryNode((PickState) null);
                }
            } else {
                markerColor.setPrimaryNode((PickState) null);
            }
        }
        markerColor.setShape(best);
        if (Viewport2.debugEnabled) {
            Log.LOG.debug(messages[0]);
        }
        return markerColor;
    }

    /**
     * True when both are equal by Objects.equals, including both null, or when g is an EntryNode
     * whose reference equals id.
     */
    public static boolean matches(Document2 g, Object id) {
        if (Objects.equals(g, id) ) {
            return true;
        }
        if (id == null) {
            return false;
        }
        if (g instanceof EntryNode treeNode) {
            return id.equals(treeNode.getReference());
        }
        return false;
    }

    /**
     * Returns the parent owner when there are no view settings, or when an active layer exists and
     * the owner is on a different layer; otherwise returns the first Item2 among the marker's
     * targets, or null.
     */
    public static Item2 findTarget(Marker2 markerColor, GameHost scene) {
        if (markerColor.owner != null) {
            if (scene.getViewSettings() == null) {
                return markerColor.owner;
            }
            if (scene.getViewSettings().getActiveLayer() != null
                    && !markerColor.owner.getLayer().getKey().equals(scene.getViewSettings().getActiveLayer().getKey())) {
                return markerColor.owner;
            }
        }
        List<Item2> behaviors = filterBehaviors(markerColor.getTargets());
        return !CollectionUtil.isEmpty(behaviors) && behaviors.size() > 0 ? behaviors.get(0) : null;
    }

    /**
     * Keeps only the Item2 elements of targets, in their original order; a null list gives an
     * empty list.
     */
    public static List<Item2> filterBehaviors(List<Document2> targets) {
        var program = PickState.getKindTable();
        List<Item2> rc = new ArrayList();
        if (targets != null) {
            Iterator<Document2> iterator = targets.iterator();
            // Without the kind table the first element is read before any hasNext() check
            if (program == null) {
                Document2 first = iterator.next();
                if (first instanceof Item2) {
                    rc.add((Item2) first);
                }
            }
            while (iterator.hasNext()) {
                Document2 id = iterator.next();
                if (id instanceof Item2) {
                    rc.add((Item2) id);
                }
            }
        }
        return rc;
    }

    /**
     * Builds the marker for one candidate. Payload, shape, locked and dirty are set only for Item2
     * payloads that are not the marked item, or for the marked item when b3 is set; any other case
     * returns a marker without a shape, which the caller's hasShape checks then ignore.
     */
    private static Marker2 makeHit(Object o, @TypeUseAnnotation Point2 pickResult,
                        MutablePoint3d referencePoint,
                        AbstractTreeNode markedItem,
                        boolean b3, boolean b4, double fetchRate,
                        @TypeUseAnnotation GameHost scene) {
        var program = PickState.getKindTable();
        boolean locked = false;
        boolean isSelf = o != null && o == markedItem;
        // Groups are never locked; other items report their own state
        if (o instanceof Item2 item && !(o instanceof SceneGroup && program != null)) {
            locked = item.isLocked();
        }
        var markerColor = new Marker2(scene);
        // locked can only be true for an Item2, so this reduces to the instanceof test.
        if ((locked || o instanceof Item2)) {
            if (b3 || !isSelf) {
                // Visual style
                markerColor.setShape(pickResult.toPoint3d());
                // Special handling for locked objects
                if (locked && b4 &&
                        o instanceof Item2 &&
                        o != markedItem) {
                    markerColor.kind = markerColor.getShape();
                    markerColor.scale = fetchRate;
                    markerColor.anchor = referencePoint;
                    var hasOrg = ((Item2) o).snap(markerColor);
                    if (hasOrg) if (markerColor.origin != null) {
                        markerColor.setShape(markerColor.origin);
                    }
                }
                markerColor.payload = o;
                markerColor.locked = locked;
                markerColor.dirty = true;
            }
        }
        return markerColor;
    }

    /**
     * True only when the result has intersections and its node maps to g by identity.
     */
    public static boolean hitsTarget(PickResult result, AbstractTreeNode g) {
        if (result == null || g == null) {
            return false;
        }
        if (result.numIntersections() == 0) {
            return false;
        }
        if (PickTags.getTreeNode(result.getObject()) == g) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null attribute, otherwise the attribute's own intersection of the ray
     * under the given filter.
     */
    @TypeUseMarker
    public static MutablePoint3d pickWithin(Attribute attribute, Vector3Double ray, ModeFilter ties) {
        if (attribute == null) {
            return null;
        }
        return attribute.intersect(ties, ray, false);
    }

    /**
     * When the attribute's document is not the same object as path, the ray is copied and
     * transformed into that document's space; without a transform the original ray is used. Only
     * the given filter type passes, compared by identity.
     */
    public static MutablePoint3d pickWithTransform(Attribute attribute, Vector3Double ray, PathKey path, FilterType filterType) {
        Document3 attrTree = attribute.getDocument();
        Vector3Double adjustedRay = ray;
        if (attrTree != path) {
            Matrix4Double transform = AppContext3.getInstance().getTransform(path, attrTree);
            if (transform != null) {
                adjustedRay = new Vector3Double(ray);
                transform.transform(adjustedRay);
            }
        }
        return pickWithin(attribute, adjustedRay, m -> m == filterType);
    }

    /**
     * Gathers candidates from two sources: spatial-index targets, once initialized, followed by
     * the sorted canvas picks taken at the given tolerance under the secondary profiler's scope.
     */
    private static List<PickState> collectPicks(int x, int y, @TypeUseAnnotation GameHost scene,
                                                @TypeUseMarker Predicate<Candidate> tie, double radius) {
        List<PickState> rc = new ArrayList<>();
        var program = PickState.getKindTable();
        Viewport2 viewport = scene.getViewport();
        if (PickUtil.initialized) {
            var intersections = scene.getSpatialIndex(null).collectTargets(x, y, viewport, tie, radius, false);
            if (!CollectionUtil.isEmpty(intersections)) {
                rc.addAll(intersections);
            }
        }
        PickResult[] results = null;
        try (var scope = secondaryCache.startSynchronized()) {
            PickCanvas canvas = scene.getPickCanvas();
            canvas.setTolerance((float) radius);
            results = pickSorted(x, y, canvas);
        }
        if (results != null) {
            for (PickResult result : results) {
                // Null results are always skipped; results with no intersections are skipped only
                // when the kind table is present.
                if (result == null || (result.numIntersections() == 0) && program != null) {
                    continue;
                }
                Node node = result.getObject();
                AbstractTreeNode targetId = PickTags.getTreeNode(node);
                Object behaviorId = PickTags.getUserObject(node);
                // Results without a user object are skipped, as are those tagged with the spatial
                // tile name when the kind table is present.
                if (behaviorId == null || (behaviorId instanceof String &&
                            behaviorId.equals(SpatialTile.SIMPLE_NAME)
                        && program != null)) {
                    continue;
                }
                MutablePoint3d point = scene.getPickPoint(result);
                // Each kept result becomes a PickState around its pick point, with the tree node
                // as ITEM payload when one exists and the user object as extra; without the kind
                // table even a null point is kept.
                if (point != null || program == null) {
                    PickState actor = new PickState(new Node2(point));
                    if (targetId != null) {
                        actor.setPayload(targetId, PickMode2.ITEM);
                    }
                    actor.extra = behaviorId;
                    rc.add(actor);
                }
            }
        }
        return rc;
    }
}
