package unnamed;

import java.util.Arrays;

import annotations2.NotNull;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.poi.openxml4j.exceptions.InvalidOperationException;

/**
 * The volume solver implementation.
 */
public class VolumeSolver implements Layer2 {

    /**
     * The unit value.
     */
    public static final double UNIT = 1.0;

    /**
     * The epsilon value.
     */
    public static final double EPSILON = 0.01f;

    /**
     * The "off" state flag.
     */
    public static final byte FLAG_OFF = 0;

    /**
     * The "on" state flag.
     */
    public static final byte FLAG_ON = 1;


    /**
     * The root node.
     */
    private FnWrapper model;

    /**
     * The nodes created by this instance.
     */
    private Map<Node3, Integer> nodeCache = new ConcurrentHashMap<>();

    /**
     * The mesh point data.
     */
    private Object data;

    /**
     * The bit range mode.
     */
    @NotNull
    private RangeMode mode = RangeMode.NONE;

    /**
     * The hierarchy level.
     */
    private int level;

    /**
     * The mesh faces by index.
     */
    private Map<Integer, MeshFace> samples;

    /**
     * The faces that reference each mesh point.
     */
    private Map<Integer, List<MeshFace>> samplesByIndex;

    /**
     * The tolerance.
     */
    private double tolerance;

    /**
     * The node factory for this instance.
     */
    @NotNull
    private final Function<BoundingBox2, Node3> nodeFactory;

    /**
     * The listener.
     */
    protected Document3 listener;

    /**
     * The messages and property keys used by this class.
     */
    private static final String[] STRINGS;

    /** Decodes the packed strings into their segments. */
    static {
        var strings = new String[6];
        var count = 0;
        var encoded = "";
        var length = encoded.length();
        int segmentLength = '@';
        var position = -1;
        var key = 15;
        var last = false;
        if (encoded.isEmpty()) Arrays.fill(strings, ""); else while (true) {
            position++;
            var chars = encoded.substring(position, position + segmentLength).toCharArray();
            var i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ keyAt(i)));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < length) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (last) {
                break;
            }
            last = true;
            encoded = "";
            length = encoded.length();
            segmentLength = 22;
            position = -1;
            key = 18;
        }
        STRINGS = strings;
    }

    /**
     * Gets the key part for the given character index.
     *
     * @param index The character index.
     * @return The key part.
     */
    private static int keyAt(int index) {
        switch (index % 7) {
            case 0: return 55;
            case 1: return 112;
            case 2: return 125;
            case 3: return 106;
            case 4: return 30;
            case 5: return 111;
            default: return 6;
        }
    }


    /**
     * Gets the root node.
     *
     * @return The root node.
     */
    @Override
    public FnWrapper getModel() {
        return model;
    }

    /**
     * Gets the hierarchy level.
     *
     * @return The level.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Gets the scale for the current level.
     *
     * @return The scale factor.
     */
    public double getScale() {
        var dim = model.getSize();
        return dim / Math.pow(2.0, level - model.getLevel());
    }

    /**
     * Applies the given consumer to each sample.
     *
     * @param consumer The consumer.
     */
    public void forEachSample(Consumer<MeshFace> consumer) {
        if (consumer == null || samples == null) {
            return;
        }
        samples.values().forEach(consumer);
    }

    /**
     * Gets the number of samples.
     *
     * @return The number of samples.
     */
    public int getSampleCount() {
        return samples.size();
    }

    /**
     * @see #tolerance
     */
    @Override
    public double getTolerance() {
        return tolerance;
    }

    /**
     * Creates a new volume solver based on the given mesh.
     *
     * @param mesh         The mesh instance.
     * @param tool         The tool size.
     */
    public VolumeSolver(Mesh mesh, double tool) {
        samples = new ConcurrentHashMap<>();
        tolerance = UNIT;
        nodeFactory = FnWrapper.factory();

        if (mesh != null && mesh.isReady()) {
            var range = new BoundingBox2();
            range.addPoints(mesh.vertices);
            if (!BoundingBox2.isValid(range)) {
                return;
            }
            mode = range.getRangeMode();
            switch (mode) {
                case RANGE_DOUBLE: this.data = new double[3 * mesh.vertices.length]; {
                    var a = (double[]) this.data;
                    for (var i = 0; i < mesh.vertices.length; i++) {
                        var pi = mesh.vertices[i];
                        a[3 * i] = pi.getX();
                        a[3 * i + 1] = pi.getY();
                        a[3 * i + 2] = pi.getZ();
                    }
                }
                break;
                case RANGE_FLOAT: this.data = new float[3 * mesh.vertices.length]; {
                    var a = (float[]) this.data;
                    for (var i = 0; i < mesh.vertices.length; i++) {
                        var pi = mesh.vertices[i];
                        a[3 * i] = pi.getXFloat();
                        a[3 * i + 1] = pi.getYFloat();
                        a[3 * i + 2] = pi.getZFloat();
                    }
                }
                break;
                case RANGE_SHORT: this.data = new short[3 * mesh.vertices.length]; {
                    var a = (short[]) this.data;
                    for (var i = 0; i < mesh.vertices.length; i++) {
                        var pi = mesh.vertices[i];
                        a[3 * i] = (short) (pi.getXFloat() * 1000f);
                        a[3 * i + 1] = (short) (pi.getYFloat() * 1000f);
                        a[3 * i + 2] = (short) (pi.getZFloat() * 1000f);
                    }
                }
                break;
                default: this.data = new double[3 * mesh.vertices.length]; {
                    var a = (double[]) this.data;
                    for (var i = 0; i < mesh.vertices.length; i++) {
                        var pi = mesh.vertices[i];
                        a[3 * i] = pi.getX();
                        a[3 * i + 1] = pi.getY();
                        a[3 * i + 2] = pi.getZ();
                    }
                }
                break;
            }

            var node = range.getSize() + 20.0 * tool;
            var extent = Config.TOLERANCE_LIMIT;
            var max = 15;
            var count = 0;
            tolerance = node;

            while (count < max && tolerance >= extent) {
                tolerance /= 2.0;
                count++;
            }

            var toolExtent = Math.min(tolerance / 2.0, tool);

            var bounds = Layer2.rootBounds(range, tolerance);
            if (bounds != null) {
                var root = createNode(bounds);
                setRoot(root);
            }

            level = Layer2.levelFor(toolExtent, model.getSize());

            var pointCount = getPointCount();
            samplesByIndex = new HashMap<>();
            for(var i = 0; i < pointCount; i++) {
                samplesByIndex.put(i, new ArrayList<>());
            }

            var index = 0;
            for(var meshPart : mesh.parts) {
                if(CollectionUtil.isEmpty(meshPart.parts)) {
                    continue;
                }
                for (var part : meshPart.parts) {
                    var face = new MeshFace(part, mesh, index);
                    addFace(face, true);
                    samples.put(index, face);

                    for (var i : face.indices) {
                        samplesByIndex.get(i).add(face);
                    }
                    index++;
                }
            }

            model.visit(n -> n.setState(FLAG_ON));
        }
    }

    /**
     * Builds the tree down to the current level round the face: the nodes whose boxes meet the
     * face's box get their children, down to the level; without {@code split} only the root is
     * checked.
     *
     * @param face  The face.
     * @param split Whether nodes are split down to the level.
     */
    private void addFace(MeshFace face, boolean split) {
        if (model == null || face == null || CollectionUtil.isEmpty(face.getCorners())) {
            return;
        }
        var box = new BoundingBox2();
        for (var c : face.getCorners()) {
            box.include(c);
        }
        if (split) {
            splitAround(model, box);
        }
    }

    /**
     * Splits the node and, in turn, its children whose boxes meet the box, down to the current level.
     */
    private void splitAround(Node3 node, BoundingBox2 box) {
        if (node.getLevel() >= level || !node.getBounds().intersects(box)) {
            return;
        }
        for (byte octant = 0; octant < 8; octant++) {
            var childBox = node.childBounds(octant);
            if (!childBox.intersects(box)) {
                continue;
            }
            var child = node.getChild(octant);
            if (child == null) {
                child = createNode(childBox);
                node.setChild(octant, child);
            }
            splitAround(child, box);
        }
    }

    /**
     * The nodes of the given level whose boxes hold the point (more than one when it lies on
     * their common side).
     *
     * @param x      The x coordinate of the point.
     * @param y      The y coordinate of the point.
     * @param z      The z coordinate of the point.
     * @param depth  The level of the nodes.
     * @param sample The face the point was sampled on.
     * @return The nodes, empty when the tree does not reach the point at that level.
     */
    private List<Node3> wrap(double x, double y, double z, int depth, MeshFace sample) {
        var result = new ArrayList<Node3>();
        if (model != null) {
            collectAt(model, x, y, z, depth, result);
        }
        return result;
    }

    private static void collectAt(Node3 node, double x, double y, double z, int depth, List<Node3> result) {
        if (!node.getBounds().containsCoords(x, y, z)) {
            return;
        }
        if (node.getLevel() >= depth) {
            result.add(node);
            return;
        }
        for (var child : node.getChildren()) {
            collectAt(child, x, y, z, depth, result);
        }
    }

    /**
     * Gets the number of mesh points.
     *
     * @return The number.
     */
    private int getPointCount() {
        switch(mode) {
            case RANGE_DOUBLE: return ((double[]) data).length / 3;
            case RANGE_FLOAT: return ((float[]) data).length / 3;
            case RANGE_SHORT: return ((short[]) data).length / 3;
        }
        return 0;
    }

    /**
     * Creates a new node.
     *
     * @param bounds The bounds.
     */
    @Override
    public Node3 createNode(BoundingBox2 bounds) {
        var node = nodeFactory.apply(bounds);
        node.setOwner(this);
        nodeCache.put(node, 0);
        return node;
    }

    @Override
    public void setListener(Document3 renderer) {
        listener = renderer;
    }

    @Override
    public Document3 getListener() {
        return listener;
    }

    /**
     * Sets the root node; only allowed once and only for a root node type.
     *
     * @param node The new root node.
     * @return The root node.
     */
    @Override
    public Node3 setRoot(Node3 node) {
        if (model == null && node instanceof FnWrapper) {
            model = (FnWrapper) node;
            model.setParent(null);
            model.setLevel(FLAG_OFF);
            model.update();
            return model;
        }
        throw new InvalidOperationException(STRINGS[2]);
    }

    /**
     * Finds the signed distance from the given point to the nearest face.
     *
     * @param x The x coordinate of the start point.
     * @param y The y coordinate of the start point.
     * @param z The z coordinate of the start point.
     * @return The closest distance or positive infinity if nothing was found.
     */
    public double nearestDistance(double x, double y, double z) {
        var n = getPointCount();
        if (n < 3) {
            return Double.POSITIVE_INFINITY;
        }

        /** Find the closest vertex distance. */
        var dist = Double.POSITIVE_INFINITY;
        var index = -1;

        switch(mode) {
            case RANGE_DOUBLE: {
                var a = (double[]) data;
                for (var i = 0; i < n; i++) {
                    var dNext = VectorMath.distance(
                        a[3 * i], a[3 * i + 1], a[3 * i + 2], x, y, z);
                    if (dNext < dist) {
                        dist = dNext;
                        index = i;
                    }
                }
            } break;
            case RANGE_FLOAT: {
                var a = (float[]) data;
                for (var i = 0; i < n; i++) {
                    var dNext = VectorMath.distance(
                        a[3 * i], a[3 * i + 1], a[3 * i + 2], x, y, z);
                    if (dNext < dist) {
                        dist = dNext;
                        index = i;
                    }
                }
            } break;
            case RANGE_SHORT: {
                var a = (short[]) data;
                for (var i = 0; i < n; i++) {
                    var dNext = VectorMath.distance(
                        a[3 * i] * 0.001f,
                        a[3 * i + 1] * 0.001f,
                        a[3 * i + 2] * 0.001f,
                        x, y, z);
                    if (dNext < dist) {
                        dist = dNext;
                        index = i;
                    }
                }
            } break;
        }

        if (index == -1) {
            return Double.POSITIVE_INFINITY;
        }
        else if(samplesByIndex != null && samplesByIndex.size() != 0) {
            var faceList = samplesByIndex.get(index);
            if(CollectionUtil.isEmpty(faceList)) {
                Log.LOG.error(STRINGS[0]);
                return Double.POSITIVE_INFINITY;
            }
            var faceDistance = Double.POSITIVE_INFINITY;
            var sign = true;
            for (var face : faceList) {
                var faceDist = face.findHitDistance(x, y, z, faceDistance);
                if(faceDist < faceDistance) {
                    faceDistance = faceDist;
                    sign = face.isAboveSurface(x, y, z);
                }
            }
            if(faceDistance == Double.POSITIVE_INFINITY) {
                return faceDistance;
            }
            return (sign ? 1 : -1) * faceDistance;
        }
        else {
            return Double.POSITIVE_INFINITY;
        }
    }

    /**
     * Collects various surface statistics.
     *
     * @param viewProjection The view projection.
     * @param viewport       The viewport.
     * @param job            The job host.
     * @param pixels         The pixels.
     * @param maxZ           The max distance to consider.
     * @param pixelFactor    The pixel to unit factor.
     * @param progress       The progress task for the current operation.
     * @param padding        The amount of progress to apply for weighting this type.
     * @return A new property store containing the statistics.
     */
    public PropertyStore buildStats(Matrix4Double viewProjection, Document3 viewport,
                                    PersistentMap job, float pixels, double maxZ,
                                    double pixelFactor, ProgressTask progress,
                                    double padding) {
        /** The hit statistics. */
        var hits = new Counter();
        var limitHits = new Counter();
        var partialHits = new Counter();
        var h = progress != null ? progress.getPercent() : 0;

        /** The progress counters. */
        var weight = new Counter(0);
        var currentProgress = new Counter(0);

        /** The surface built for each sample. */
        var weightCounter = new HashMap<Integer, DistanceField>();

        /** The cache used while building the drawables. */
        Map surfaceCache = new HashMap<>();
        Matrix4Double viewProjectionInv = null;

        if (viewProjection != null) {
            viewProjectionInv = new Matrix4Double(viewProjection);
            viewProjectionInv.invert();
        }

        /** Effectively final copy of the inverse for the lambda. */
        var surfaceCacheFinal = viewProjectionInv;
        forEachSample(s -> collectSample(progress, viewport, pixelFactor,
            job, viewProjection, surfaceCache, surfaceCacheFinal, pixels,
            weightCounter, maxZ, hits, partialHits, limitHits,
            weight, currentProgress, h, padding, s));

        surfaceCache.clear();

        /** Return a new property store. */
        var store = new PropertyStore();
        store.put(STRINGS[4], partialHits.get());
        store.put(STRINGS[1], hits.get());
        store.put(STRINGS[3], limitHits.get());
        store.put(STRINGS[5], weightCounter);
        return store;
    }

    /**
     * Counts the sample points that have nodes at the current level and resets the state of those nodes.
     *
     * @return The number of such sample points.
     */
    public long countNodes() {
        if (model == null) {
            return 0;
        }

        var weightCounter = new HashMap<Node3, Node3>();
        Consumer<Node3> nodeWeight = n -> {
            if (n.getState() == FLAG_ON) {
                return;
            } else if (n.getParent() == null) {
                return;
            }
            weightCounter.put(n.getParent(), n);
        };
        model.visit(nodeWeight);

        for (var p : weightCounter.entrySet()) {
            p.getKey().addChild(p.getValue());
        }

        var scale = getScale();
        var nodes = new LongProperty(0L);
        forEachSample(s -> collectNodeSample(nodes, scale, s));
        return nodes.get();
    }

    /**
     * Collects the statistics of one sample.
     *
     * @param progress       The progress task.
     * @param viewport       The viewport to add the surface to.
     * @param pixelFactor    The pixel to unit factor.
     * @param job            The job host.
     * @param viewProjection The view projection.
     * @param surfaceCache   The cache used while building the drawables.
     * @param surfaceCacheFinal  The inverted view projection.
     * @param pixels         The pixels.
     * @param weightCounter  The map collecting the surface of each sample.
     * @param maxZ           The max distance to consider.
     * @param hits           The count of pixels with infinite distance.
     * @param partialHits    The count of pixels within the max distance.
     * @param limitHits      The count of pixels beyond the max distance.
     * @param weight         The last reported percentage.
     * @param completed      The number of samples completed.
     * @param totalWeight    The progress at the start.
     * @param padding        The amount of progress to apply for weighting this type.
     * @param sample         The sample to process.
     */
    private void collectSample(ProgressTask progress, Document3 viewport, double pixelFactor,
                               PersistentMap job, Matrix4Double viewProjection, Map surfaceCache,
                               Matrix4Double surfaceCacheFinal, float pixels, Map<Integer, DistanceField> weightCounter,
                               double maxZ, Counter hits, Counter partialHits, Counter limitHits,
                               Counter weight, Counter completed, int totalWeight,
                               double padding, MeshFace sample) {
        var monitor = progress != null ? progress.getListener() : null;
        if (ProgressPanel.isCanceled(monitor)) {
            return;
        } else if (!sample.isValid()) {
            return;
        }

        var iso = sample.buildDrawables(viewport, pixelFactor, job, 0, viewProjection, surfaceCache);

        if (CollectionUtil.isEmpty(iso)) {
            return;
        }

        /** Try to create an iso surface for this sample. */
        var sampleSurface = sample.createSurface(iso, surfaceCacheFinal, pixelFactor, pixels);
        if (sampleSurface == null) {
            return;
        }

        weightCounter.put(sample.getIndex(), sampleSurface);
        sampleSurface.setLevel(sample.getIndex());

        var pixelCount = sampleSurface.getCols() * sampleSurface.getRows();
        for (var pixelIndex = 0; pixelIndex < pixelCount; pixelIndex++) {
            /** Classify the distance of each pixel. */
            var distance = sampleSurface.getDistance(pixelIndex);

            /** Infinite distance. */
            if (distance == Float.POSITIVE_INFINITY) {
                hits.increment();
            }

            /** Within the max distance. */
            else if (distance < maxZ) {
                partialHits.increment();
            }

            /** Beyond the max distance. */
            else {
                limitHits.increment();
            }
        }

        /** Update the progress. */
        completed.increment();
        var newPercent = (float) completed.get() / getSampleCount();
        var newIntPercent = (int) (100f * newPercent);

        if (newIntPercent == weight.get()) {
            return;
        }
        weight.set(newIntPercent);

        if (progress != null) {
            progress.getProgressBar().setValue((int) Math.min(totalWeight + newPercent * padding, 100.0));
        }
    }

    /**
     * Counts the node hits of one sample.
     *
     * @param nodes    The node counter.
     * @param progress The scale of the current level.
     * @param sample   The sample to process.
     */
    private void collectNodeSample(LongProperty nodes, double progress, MeshFace sample) {
        if (!sample.isValid()) {
            return;
        }
        sample.forEachSample(s -> collectSampleAt(sample, nodes, s), (float) progress);
    }

    /**
     * Performs the node fetch at a sample.
     *
     * @param sample The sample.
     * @param nodes  The node collector.
     * @param s      The sample point.
     */
    private void collectSampleAt(MeshFace sample, LongProperty nodes, MutablePoint3d s) {
        var list = wrap(s.x, s.y, s.z, level, sample);
        if (CollectionUtil.isEmpty(list)) {
            return;
        }
        nodes.set(nodes.get() + 1L);
        for (var n : list) {
            n.setState(FLAG_OFF);
            n.applyState(FLAG_OFF, false, false);
        }
    }
}
