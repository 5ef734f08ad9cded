package unnamed;

import java.util.Arrays;

import filter.IsolationMode;
import geometry.Point3;
import geometry.Ray3d;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import org.apache.logging.log4j.Logger;
import org.jogamp.vecmath.Tuple3d;

/**
 * A task that generates strands. Samples are taken at consecutive steps along
 * each strand vector, the clusters found at the samples are grouped, and each
 * group becomes a bound.
 */
class StrandGenerationTask extends ProgressTask {

    private static final String[] strings11;

    static {
        String[] table = new String[14];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunk = (char) 9;
        int pos = -1;
        int seed = 94;
        boolean lastPart = false;
        if (encoded.isEmpty()) { Arrays.fill(table, ""); strings11 = table; } else while (true) {
            pos++;
            String piece = encoded.substring(pos, pos + chunk);
            char[] chars = piece.toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
                k++;
            } while (k < chars.length);
            table[index++] = new String(chars).intern();
            if ((pos += chunk) < encodedLength) {
                chunk = encoded.charAt(pos);
                continue;
            }
            if (lastPart) {
                strings11 = table;
                break;
            }
            // the second part is decoded with another seed
            encoded = "";
            encodedLength = "".length();
            chunk = (char) 24;
            pos = -1;
            seed = 101;
            lastPart = true;
        }
    }

    /**
     * Creates a new strand generation task for the specified progress panel.
     *
     * @param listener       the progress indicator to associate with the task
     * @param context        the context of the working model
     * @param spread         the first segment parameter, also passed to clustering
     * @param threshold      the second segment parameter, also passed to clustering
     * @param suppressHoles  specifies whether the contour settings are overridden
     *                       and layers are applied to each bound
     * @param bounds         the model that is reset before generation
     * @param blur           the first step count of the progress total
     * @param dilate         the second step count of the progress total
     * @param erode          the third step count of the progress total
     * @param doc            the workspace to contain the strands
     * @param names          the strand names
     * @param scene          the scene whose root holds the strand nodes
     * @param InputColors    the strand colors
     * @param InputOrigins   the direction along which the samples of each strand are taken
     * @param lengths        the number of samples of each strand
     * @param InputPoints    the start point of each strand
     * @param offsets        the distance between samples
     * @param InputStartDirs the first frame direction of each strand
     * @param InputEndDirs   the second frame direction of each strand
     * @param InputDims      the sample box dimensions of each strand
     * @param InputWorkDir   the directory passed to clustering
     * @param InputStepSize  a clustering parameter
     * @param InputScaleFact a clustering parameter
     * @param InputSmoothing a parameter for grouping the clusters
     * @param SmoothResult   a flag for grouping the clusters
     */
    StrandGenerationTask(ProgressPanel listener,
                         Bounds2 context,
                         double spread,
                         double threshold,
                         boolean suppressHoles,
                         BoundingBox2 bounds,
                         int blur,
                         int dilate,
                         int erode,
                         Document3 doc,
                         String[] names,
                         Item3 scene,
                         Color[] InputColors,
                         Ray3d[] InputOrigins,
                         int[] lengths,
                         Point3[] InputPoints,
                         double offsets,
                         Ray3d[] InputStartDirs,
                         Ray3d[] InputEndDirs,
                         Ray3d[] InputDims, Path InputWorkDir,
                         double InputStepSize,
                         double InputScaleFact,
                         double InputSmoothing,
                         boolean SmoothResult) {
        super(listener);
        context5 = context;
        radius = spread;
        length = threshold;
        smooth = suppressHoles;
        model = bounds;
        countA = blur;
        countB = dilate;
        countC = erode;
        workspace3 = doc;
        names2 = names;
        this.scene = scene;
        colors = InputColors;
        originVectors = InputOrigins;
        counts = lengths;
        points = InputPoints;
        spacing = offsets;
        startVectors = InputStartDirs;
        endVectors = InputEndDirs;
        sizes = InputDims;
        outputPath = InputWorkDir;
        tolerance = InputStepSize;
        maxError = InputScaleFact;
        offset = InputSmoothing;
        closed = SmoothResult;
    }

    /**
     * Generates strands for the supplied strand points.
     *
     * @return null on completion
     */
    @Override
    public Integer doInBackground() {
        super.doInBackground();

        ProgressPanel listener = getListener();

        int mode = AbstractLocalizer.modeFlag();

        ProgressPanel.startTask(listener, Messages.format(strings11[10], new Object[0]), 0.0);

        if (listener != null) {
            listener.setIndeterminate(false);
        }

        getStorage().setProgressValue(0);

        AppState model = new AppState(context5, null, true, strings11[9]);

        SegmentElement segment = new SegmentElement(null,
                true, radius, length);

        double step = Config.stepSize;
        int sc = Config.sampleCount;
        double smoothValue = Config.smoothing;
        double sf = Config.scaleFactor;

        if (smooth) {
            Config.stepSize = 0.002;
            Config.sampleCount = 5;
            Config.smoothing = 0.2;
            Config.scaleFactor = 1.2;
            Config.apply();
        }

        this.model.reset();

        new Point3();
        Log.LOG.debug(strings11[4]);

        Map<Integer, List<Item2>> strandLookup = new HashMap<>();
        Map<Item2, Item2> contourLookup = new HashMap<>();

        int index = -1;

        int total = (countA + countB + countC);

        for (int strand = 0; strand < 3; strand++) {
            Logger logger = Log.LOG;
            String[] strings = strings11;
            logger.debug(strings[7] + (strand + 1));

            ItemNode strandNode = workspace3.getData().addNode(strings[1] + names2[strand], scene.getRoot());
            strandNode.getPanel().setColor(colors[strand]);

            ItemNode contNode = workspace3.getData().addNode(strings[8], strandNode);
            contNode.getPanel().setColor(colors[strand]);

            ItemNode strandletNode = workspace3.getData().addNode(strings[13], strandNode);
            strandletNode.getPanel().setColor(colors[strand]);

            new ArrayList<>();
            List<Item2> strandletFrames = new ArrayList<>();
            strandLookup.put(strand, strandletFrames);

            Ray3d InputStartPt = originVectors[strand];

            List<List<Cluster>> InputStrandlet = new ArrayList<>();

            logger.debug(strings[12] + counts[strand] + strings[6]);

            // with a non-zero mode the first sample is taken before the count is checked
            for (int strandlet = 0; strandlet < counts[strand] || (strandlet == 0 && mode != 0); strandlet++) {
                index++;
                getStorage().setProgressValue((int) (100.0F * index / total));
                Log.LOG.debug(strings11[2] + (strandlet + 1));

                Point3 sp = Geometry2.offsetAlong(points[strand],
                        InputStartPt, strandlet * spacing);

                Frame2 frame = new Frame2();
                frame.setOrigin((Tuple3d) sp);
                frame.setDirections(startVectors[strand], endVectors[strand], false, false);

                double x = sizes[strand].x * 0.600000;
                double y = sizes[strand].y * 0.600000;
                double z = sizes[strand].z * 0.500000;

                ChangeResult above = ChangeResult.createBox(frame, workspace3, x, y, z);

                model.isolate(above, workspace3, IsolationMode.ISOLATE);
                List results = LayerExporter.collectFromModel(model, workspace3, 2,
                        null, 0, Node2::new, null);
                model.release(above);

                if (!CollectionUtil.isEmpty(results) || mode != 0) {
                    String name = names2[strand] + (strandlet + 1);

                    ClusterSet clusters = ClusterSet.clusterFiltered(frame, 2.0 * x,
                            2.0 * y, workspace3, results, Config.minSize,
                            0.000000, outputPath, name, true,
                            null, tolerance, maxError, radius, length,
                            Config.maxCount);

                    if (clusters != null && !CollectionUtil.isEmpty(clusters.getClusters())) {
                        InputStrandlet.add(clusters.getClusters());
                    }
                }
            }

            List<List<Cluster>> strandlets = ClusterGrid.clusterGroups(InputStrandlet, offset, closed,
                    false, true);

            if (CollectionUtil.isEmpty(strandlets)) {
                continue;
            }

            logger.debug(strings[5] + names2[strand] + strings[0] + strandlets.size() + strings[3]);

            int strandletCount = 0;
            for (List<Cluster> strands : strandlets) {
                strandletCount++;
                Pair endPoints = ClusterGrid.computeEndpoints(strands);

                Point3[] endPts = (endPoints == null) ? null : (Point3[]) endPoints.getKey();

                double averageRadius = 0.000000;
                Iterator<Cluster> clusterIterator = strands.iterator();
                // with a non-zero mode the first cluster is read before the iterator is checked
                if (mode != 0) {
                    averageRadius += clusterIterator.next().radius;
                }
                while (clusterIterator.hasNext()) {
                    averageRadius += clusterIterator.next().radius;
                }

                averageRadius /= strands.size();

                Bound bound = new Bound(null, workspace3);
                bound.setName(names2[strand] + (strandletCount), false);
                bound.setSpan(endPts[0], endPts[1], averageRadius);
                bound.finish();

                if (smooth) {
                    if (ShapeFactory.applyLayers(bound, model, segment.limits,
                            false, null, 2,
                            null, "")) {

                        List possibleFactors = new ArrayList<>();
                        possibleFactors.add(model.getShape().getTipOffset());

                        List models = model.getLeaves();

                        AbstractLocalizer box = (bound == null) ? null : bound.trim(possibleFactors, models,
                                false, 0);
                    }
                }

                bound.attachTo(strandletNode.getPanel(), "", true, true, false, true);
                strandletFrames.add(bound);

                Bound boundClone = new Bound(null, workspace3);
                boundClone.setSpan(endPts[0], endPts[1], averageRadius * contourFactor);
                boundClone.finish();

                contourLookup.put(bound, boundClone);
            }
        }

        if (smooth) {
            Config.stepSize = step;
            Config.sampleCount = sc;
            Config.smoothing = smoothValue;
            Config.scaleFactor = sf;
            Config.apply();
        }

        Log.LOG.debug(strings11[11]);

        getStorage().setProgressValue(Math.min(100, 100));
        ProgressPanel.hideProgress(listener);

        return null;
    }

    /**
     * Radius factor of the contour bound made for each strandlet
     */
    private static final double contourFactor = 1.200000;

    /**
     * The context of the working model
     */
    private final Bounds2 context5;
    /**
     * The first segment parameter, also passed to clustering
     */
    private final double radius;

    /**
     * The second segment parameter, also passed to clustering
     */
    private final double length;

    /**
     * Specifies whether the contour settings are overridden and layers are applied
     */
    private final boolean smooth;
    /**
     * The model that is reset before generation
     */
    private final BoundingBox2 model;
    /**
     * The first step count of the progress total
     */
    private final int countA;
    /**
     * The second step count of the progress total
     */
    private final int countB;

    /**
     * The third step count of the progress total
     */
    private final int countC;

    /**
     * The workspace to contain the strands
     */
    private final Document3 workspace3;

    /**
     * The strand names
     */
    private final String[] names2;

    /**
     * The scene whose root holds the strand nodes
     */
    private final Item3 scene;

    /**
     * The strand colors
     */
    private final Color[] colors;

    /**
     * The direction along which the samples of each strand are taken
     */
    private final Ray3d[] originVectors;

    /**
     * The number of samples of each strand
     */
    private final int[] counts;

    /**
     * The strand start points
     */
    private final Point3[] points;

    /**
     * The distance between samples
     */
    private final double spacing;

    /**
     * The first frame direction of each strand
     */
    private final Ray3d[] startVectors;

    /**
     * The second frame direction of each strand
     */
    private final Ray3d[] endVectors;

    /**
     * The sample box dimensions of each strand
     */
    private final Ray3d[] sizes;

    /**
     * The directory passed to clustering
     */
    private final Path outputPath;

    /**
     * A clustering parameter
     */
    private final double tolerance;

    /**
     * A clustering parameter
     */
    private final double maxError;

    /**
     * A parameter for grouping the clusters
     */
    private final double offset;

    /**
     * A flag for grouping the clusters
     */
    private final boolean closed;
}
