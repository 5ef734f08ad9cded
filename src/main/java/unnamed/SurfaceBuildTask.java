/*
 * Traces contour lines outward from both ends of every Bound and Feature2 found in the scene. The
 * sources are gathered first, then each is shrunk and excluded from a working AppState model, and
 * only after all exclusions are in place does a second pass call ContourPlanner.traceContour twice
 * per source, once per end, passing that model, an output directory under the workspace root and a
 * new scene node. Progress advances once per source in the second pass.
 */
package unnamed;

import java.util.Arrays;

import filter.IsolationMode;
import geometry.Point3;
import geometry.Ray3d;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class SurfaceBuildTask extends ProgressTask {

    private static final String[] strings10;

    static {
        String[] table = new String[5];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunk = (char) 4;
        int pos = -1;
        int seed = 87;
        boolean lastPart = false;
        if (encoded.isEmpty()) { Arrays.fill(table, ""); strings10 = table; } else while (true) {
            pos++;
            String piece = encoded.substring(pos, pos + chunk);
            char[] chars = piece.toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 49;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 70;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 51;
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
                strings10 = table;
                break;
            }
            // the second part is decoded with another seed
            encoded = "";
            encodedLength = "".length();
            chunk = (char) 6;
            pos = -1;
            seed = 42;
            lastPart = true;
        }
    }

    /**
     * Creates a new surface build task for the specified progress panel.
     *
     * @param listener the progress indicator to associate with the task
     */
    SurfaceBuildTask(ProgressPanel listener,
                     Bounds2 context,
                     Document3 doc,
                     Item3 dataSet) {
        super(listener);
        context4 = context;
        workspace2 = doc;
        scene = dataSet;
    }

    /**
     * Generates contours for the selected bounds.
     *
     * @return null on completion
     */
    @Override
    public Integer doInBackground() {
        AbstractLocalizer.getMode();
        super.doInBackground();
        ProgressPanel listener = getListener();
        ProgressPanel.startTask(listener, Messages.format(strings10[1], new Object[0]), 0.0);
        if (listener != null) {
            listener.setIndeterminate(false);
        }
        getStorage().setProgressValue(0);
        AppState model = new AppState(context4, null, true, strings10[2]);
        Path outRoot = Paths.get(workspace2.getRoot(), strings10[0]);

        // The directory is created before the empty-sources check, so it exists even when nothing
        // is traced.
        FileUtil.ensureExists(outRoot);
        List<Item2> sources = new ArrayList<>();

        // Only Bound and Feature2 items are kept; any other item type in the scene is ignored by
        // both passes.
        scene.forEach(item -> {
            if (item instanceof Bound || item instanceof Feature2) {
                sources.add(item);
            }
        });

        // With no sources the task returns before any node is added or any exclusion applied,
        // leaving progress at 0.
        if (CollectionUtil.isEmpty(sources)) {
            getStorage().setProgressValue(Math.min(0, 100));
            ProgressPanel.hideProgress(listener);
            return null;
        }

        final double targetSpacing = 0.002;
        final double gapWidth = 0.02;
        final int maxCount = 5;
        final double contourFactor = 1.2;

        ItemNode output = workspace2.getData().addNode(strings10[4], scene.getRoot());

        // Every source is excluded before any contour is traced, so the trace for one source runs
        // on a model that already lacks all the others.
        for (Item2 src : sources) {
            Item2 tight = null;
            if (src instanceof Bound) {
                double extra = (contourFactor - 1.000000) * 0.500000 * ((Bound) src).getRadius(false);
                tight = ((Bound) src).shrink(extra);
            } else if (src instanceof Feature2) {
                double extra = (contourFactor - 1.000000) * ((Feature2) src).getRadius(false);
                tight = ((Feature2) src).shrink(extra);
            }
            // A source whose shrink returns null is not excluded but is still traced in the second
            // pass.
            if (tight != null) {
                model.isolate(tight, workspace2, IsolationMode.EXCLUDE);
            }
        }

        // Starting at -1 makes the first increment yield 0; with 4 sources the progress values are
        // 0, 25, 50 and 75.
        int generated = -1;

        int total = sources.size();
        for (Item2 src : sources) {
            generated++;
            getStorage().setProgressValue((int) (100.0F * generated / total));

            Point3 center = null;
            Point3 direction = null;
            double optimalW = 0.000000;
            Ray3d startDir = null;
            Ray3d endDir = null;
            if (src instanceof Bound) {
                center = ((Bound) src).getPoint(0, false);
                direction = ((Bound) src).getPoint(1, false);
                optimalW = 0.500000 * ((Bound) src).getRadius(false);
                Ray3d base = ((Bound) src).getAxis(false);

                // The start end points along the negated axis and the far end along the axis
                // itself, so the two traces run away from each other.
                startDir = new Ray3d(-base.x, -base.y, -base.z);
                endDir = base;
            } else if (src instanceof Feature2) {
                center = new Point3(((Feature2) src).getPoint(0, false));
                direction = new Point3(((Feature2) src).getPoint(((Feature2) src).getPointCount() - 1, false));
                optimalW = ((Feature2) src).getRadius(false);
                Point3 nudgeStart = new Point3(((Feature2) src).getPoint(1, false));
                Point3 nudgeEnd = new Point3(((Feature2) src).getPoint(((Feature2) src).getPointCount() - 2, false));
                // Each end direction is produced by Geometry2.between from the end point and its
                // inner neighbor.
                startDir = Geometry2.between(nudgeStart, center);
                endDir = Geometry2.between(nudgeEnd, direction);
            }

            // One cache is shared by both traces of the same source and handed to
            // SpatialTile.invalidateAll after them, so each source starts with a fresh cache.
            HashMap cache = new HashMap<>();

            boolean dirFlag = true;
            // Pass 0 uses the first point with startDir and pass 1 the far point with endDir; the
            // trace name ends in 1 or 2 accordingly.
            for (int index = 0; index < 2; index++) {
                Point3 sp = index == 0 ? center : direction;
                Ray3d dir = index == 0 ? startDir : endDir;

                Feature2 line = ContourPlanner.traceContour(sp, dir, optimalW, model, maxCount, outRoot,
                        src.getName() + strings10[3] + (index + 1), cache, dirFlag, output.getPanel());
                if (line != null && !dirFlag) {
                    line.attachTo(output.getPanel(), "", true, true, false, true);
                }
            }
            SpatialTile.invalidateAll(cache);
        }

        // Math.min(0, 100) is 0, so the progress value is set back to 0 before the panel is
        // hidden.
        getStorage().setProgressValue(Math.min(0, 100));
        ProgressPanel.hideProgress(listener);

        return null;
    }

    /**
     * The workspace context
     */
    private final Bounds2 context4;

    /**
     * The active document
     */
    private final Document3 workspace2;

    /**
     * The scene holding the source elements
     */
    private final Item3 scene;

}
