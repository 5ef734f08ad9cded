/*
 * Holds a tree of chunks whose root must be an FnHistogram, built over bounds scaled by the
 * layer's density, and answers point, pick and ray queries over it. Every chunk made through
 * createChunk is recorded in a concurrent map with a count that starts at 0. Inserts with notify
 * raise the root's count. attachTo draws a red outline for each recorded chunk that is valid and
 * active. An item whose box falls outside the root makes insert gather all held items and rebuild
 * the tree through buildFrom.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

import geometry.MapScale;
import geometry.MutablePoint3d;
import geometry.Ray3d;
import geometry.Vector3Double;

// a layer containing a tree of nodes
public class ChunkLayer implements Layer2 {

    public static int level = 10;
    public static double ratio = 10;
    public static int limit = 5000000;
    public static final double scaleFactor = 2.0;
    public static final int capacity = 1000;

    public static final double unitScale = 1.0;
    private static final List<Geometry> whiteGeometry = GeometryUtil.createGeometry(unitScale, Color.WHITE);
    private static final List<Geometry> redGeometry = GeometryUtil.createGeometry(unitScale, Color.RED);
    private FnHistogram root;
    /**
     * attachTo walks only these keys, so a chunk not made through createChunk gets no outline.
     */
    private Map<Node3, Integer> visited = new ConcurrentHashMap<>();

    private double density = 1.0;

    @Override
    public double getDensity() {
        return density;
    }

    private Document3 config;

    @TypeUseAnnotation
    private final Function<BoundingBox2, Node3> chunkFactory = FnHistogram.factory();

    public ChunkLayer(BoundingBox2 root, double density, Document3 config) {
        this.density = density;
        this.config = config;

        // A null result leaves root null, and the first insert with a valid box then builds the
        // tree.
        root = Layer2.scaleBounds(root, this.density); // update root bounds based on scale
        if(root != null)
            setRoot(createChunk(root));
    }

    public ChunkLayer(List<Candidate> items, double density, Document3 config) {
        this.density = density;
        this.config = config;
        buildFrom(items, true);
    }



    @Override
    public Node3 createChunk(BoundingBox2 bounds) {
        Node3 chunk = chunkFactory.apply(bounds);
        chunk.setLayer(this);
        // Registering with 0 lets attachTo outline the chunk before anything is inserted.
        visited.put(chunk, 0);
        return chunk;
    }

    public void insertItems(Collection<Item2> items) {

        // Holds the layer's lock across the reset and every insert, so they run as one step for
        // other callers locking this layer.
        synchronized (this) {
            if (root != null) {
                root.reset();
            }

            for (Item2 item : items) {
                insert(item, true);
            }
        }
    }

    /**
     * Makes the root of the tree over the candidates' bounds (rescaled by the layer's density) and
     * adds every candidate to it; with notify, the root's count of inserts goes up for each.
     */
    public void buildFrom(List<Candidate> items, boolean notify) {
        BoundingBox2 range = new BoundingBox2();
        for (Candidate candidate : items) {
            BoundingBox2 box = candidate == null ? null : candidate.getBox();
            // Null candidates and invalid boxes do not widen the range, but a non-null candidate
            // with an invalid box is still added below.
            if (BoundingBox2.isValid(box)) {
                range.include(box);
            }
        }
        BoundingBox2 rootBounds = Layer2.scaleBounds(range, this.density);
        // When no root bounds come back, the current root stays and nothing is added.
        if (rootBounds == null) {
            return;
        }
        setRoot(createChunk(rootBounds));
        for (Candidate candidate : items) {
            // Covers setRoot rejecting the new chunk when there was no earlier root.
            if (root == null) {
                return;
            }
            if (candidate == null) {
                continue;
            }
            root.add(candidate);
            if (notify) {
                // On a fresh root, three candidates with notify give it a count of 3.
                visited.merge(root, 1, Integer::sum);
            }
        }
    }

    /**
     * Adds the item to the tree of chunks. A layer made without bounds, or whose root does not hold
     * the item's box, has its tree built anew over the boxes of all its items and this one.
     */
    public boolean insert(Item2 item, boolean notify) {
        if (item == null) {
            return false;
        }
        BoundingBox2 box = item.getBox();
        // Rebuild only for a valid box outside the root, or when there is no root: with a root
        // spanning 0..10 on each axis, a box from (2,2,2) to (12,3,3) has its max outside and
        // triggers it. An invalid box skips this and is added directly.
        if (BoundingBox2.isValid(box) && (root == null || !root.getBounds().contains(box.getMin())
                || !root.getBounds().contains(box.getMax()))) {
            List<Candidate> all = new ArrayList<>();
            if (root != null) {
                root.forEachCandidate(node -> {
                    node.forEachItem(all::add);
                    return true;
                });
            }
            all.add(item);
            // Drops the old chunks and their counts so that only chunks of the rebuilt tree are
            // outlined.
            visited.clear();
            buildFrom(all, notify);
            // True only if the rebuild produced a root.
            return root != null;
        }
        // Reached with an invalid box and no tree, so there is nowhere to put the item.
        if (root == null) {
            return false;
        }
        root.add(item);
        if (notify) {
            visited.merge(root, 1, Integer::sum);
        }
        return true;
    }

    /** The chunks whose bounds hold the point, from the root down. */
    public List<Node3> itemsNear(double x, double y, double z) {
        List<Node3> result = new ArrayList<>();
        collectNear(root, x, y, z, result);
        return result;
    }

    private static void collectNear(Node3 node, double x, double y, double z, List<Node3> result) {
        if (node == null) {
            return;
        }
        BoundingBox2 box = node.getBounds();
        // The bounds are inclusive, so a point on a face counts as inside.
        if (!BoundingBox2.isValid(box) || x < box.getMin().x || y < box.getMin().y || z < box.getMin().z
                || x > box.getMax().x || y > box.getMax().y || z > box.getMax().z) {
            return;
        }
        result.add(node);
        // Null children stop at the null check, so the list runs depth first with each parent
        // before its children.
        for (int i = 0; i < 8; i++) {
            collectNear(node.getChild(i), x, y, z, result);
        }
    }

    // given a point, return any items that might be visible around it
    public List<PickState> query(int x, int y, Viewport2 viewport, Viewport v, Predicate<Candidate> filter, double density, MapScale scale, boolean drillDown) {
        Viewport v0 = v.project(x, y, config, density);
        // The static level is passed as the depth of the pick.
        return root.pick(v0, null, filter, scale, drillDown, level);
    }

    /** The candidates held by the chunks whose bounds the ray meets, that {@code filter} takes (all for null). */
    public List<Candidate> query(MutablePoint3d origin, Vector3Double direction, Predicate<Candidate> filter) {
        List<Candidate> result = new ArrayList<>();
        if (root == null) {
            return result;
        }
        // Keeps the order in which chunks were collected and lists each chunk once, so a chunk's
        // items are not added twice.
        Set<Node3> chunks = new LinkedHashSet<>();
        root.collectAlongRay(origin, direction, null, chunks);
        for (Node3 chunk : chunks) {
            chunk.forEachItem(candidate -> {
                if (filter == null || filter.test(candidate)) {
                    result.add(candidate);
                }
            });
        }
        return result;
    }

    // adds an outline box for every valid, active chunk to the given group
    public void attachTo(Group root) {

        // The map's iterator tolerates concurrent changes, so chunks added during the walk may or
        // may not be drawn.
        for (Map.Entry<Node3, Integer> entry : visited.entrySet()) {

            Node3 chunk = entry.getKey();

            BoundingBox2 chunkBox = chunk.getBounds();

            if(!BoundingBox2.isValid(chunkBox) || !chunk.isActive())
                continue;

            Appearance appearance = new Appearance();
            Shape3D shape = new Shape3D();
            GeometryUtil.setGeometry(shape, redGeometry);
            shape.setAppearance(appearance);

            Transform3D transform = new Transform3D();
            // The geometry is built at unitScale 1.0, so scaling by the box sizes makes a 4 by 2
            // by 1 box give an outline of that size.
            transform.setTranslation(new Ray3d(chunkBox.getPosition()));
            transform.setScale(new Ray3d(chunkBox.getSizeX(), chunkBox.getSizeY(), chunkBox.getSizeZ()));

            TransformGroup transformGroup = new TransformGroup();
            transformGroup.setTransform(transform);
            transformGroup.addChild(shape);

            BranchGroup outlineGroup = new BranchGroup();
            outlineGroup.setCapability(17);
            outlineGroup.addChild(transformGroup);

            root.addChild(outlineGroup);
        }
    }

    @Override
    public Node3 getRoot() {
        return root;
    }

    @Override
    public Node3 setRoot(Node3 r) {
        // Any other node type is refused with null and the current root is kept.
        if (!(r instanceof FnHistogram)) {
            return null;
        }
        root = (FnHistogram) r;
        // The new root has no parent and sits at level 0 before update runs on it.
        root.setParent((Node3) null);
        root.setLevel((byte)0);
        root.update();
        return root;
    }

    @Override
    public Document3 getConfig() {
        return config;
    }

    @Override
    public void setConfig(Document3 config) {
        this.config = config;
    }

}
