package unnamed;

import annotations2.TypeUseAnnotation;
import filter.FilterGroup;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Vector3Float;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class Sampler {
    private double radius;
    private final boolean[] enabled;

    private double tolerance;
    private double fraction;
    private Map<SpatialTile, SpatialTile> mapping;
    final PeriodicUpdater updater;
    private Document3 workspace;
    final private AtomicBoolean cancelled;
    private MutablePoint3d center;
    private InputState settings;
    public SamplerHost owner;
    private static final String[] STRINGS;

    static {
        // Unpacks the string table: two packed sources, each decoded with its own key.
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0002';
        int pos = -1;
        int key = 101;
        boolean last = false;
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 92;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (last) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\r';
            pos = -1;
            key = 127;
            last = true;
        }
        STRINGS = decoded;
    }

    public Sampler(@TypeUseAnnotation PeriodicUpdater updater, double radius, @TypeUseAnnotation MutablePoint3d center,
                          Document3 workspace, double tolerance, double fraction, @TypeUseAnnotation InputState settings, @TypeUseAnnotation boolean[] enabled, Map<SpatialTile, SpatialTile> mapping) {
        this.updater = updater;
        this.center = center;
        this.workspace = workspace;
        this.tolerance = tolerance;
        this.settings = settings;
        this.enabled = enabled;
        this.mapping = mapping;
        this.radius = radius;
        this.fraction = fraction < 0.001 ? 0 : Math.min(fraction, 1);
        this.cancelled = new AtomicBoolean(false);
    }

    final ChangeResult findResult() {
        Trace.INSTANCE.info(STRINGS[7] + cancelled);
        double progress = 0.3;
        double remaining = 1 - progress;
        if (PeriodicUpdater.verbose) {
            Trace.INSTANCE.info(STRINGS[8]);
        }
        Bounds2 bounds = workspace != null ? workspace.getBounds() : null;
        AppState appState = bounds != null ? bounds.getState() : null;
        if (appState == null) {
            return null;
        }

        Sphere2 sphere = new Sphere2(null, workspace);
        sphere.setCenterExact(center.x, center.y, center.z, false);
        sphere.setRadius(tolerance, false);
        sphere.refresh();
        BoundingBox2 sphereBox = sphere.getBounds();
        if (!BoundingBox2.isValid(sphereBox)) {
            return null;
        }
        Predicate<Point2> precise = (p) -> {
            return (sphere.contains(p.getX(), p.getY(), p.getZ())); // avoid points outside sphere
        };
        List<AbstractFeature> sources = appState.getItems();
        Predicate<Node3> filter = appState.getFilter();
        int depth = appState.getScale().indexFor(radius);

        Predicate<Node3> predicate = (node)->{
            BoundingBox2 regionBox = node.getBounds(true);
            boolean test = regionBox.overlaps(sphere.getBounds());
            if (!test) {
                return false;
            }
            return true;
        };
        Set<Node3> nodes = new HashSet<>();
        if (cancelled.get()) {
            Logs.LOG.error(STRINGS[3]);
            return null;
        }

        bounds.collectMatching(predicate, nodes);
        List<Node3> subset = new ArrayList<>();
        for (Node3 next : nodes) {
            if (next.getDepth() == depth) {
                subset.add(next);
            }
        }

        if (PeriodicUpdater.verbose) {
            Trace.INSTANCE.info(STRINGS[2] + subset.size());
        }
        RegionGraph outset = new RegionGraph(100, radius, workspace);
        outset.setListener(new ScaledProgressListener(this, progress, remaining));
        Cell locate = outset.locate(new Vec3(center));
        AtomicInteger i = new AtomicInteger(0);
        Consumer<Point2> collect = (p)->{
            outset.insert(p);
            i.getAndIncrement();
        };


        int size = subset.size();
        int k = 0;

        // share of the first progress phase per node
        double scale = size != 0 ? progress / size : 0;
        double load = 0;
        updater.notifyListeners(new ExtendedStateHolder(ProgressState.ON_GOING).withProgress(0));
        for (Node3 node : subset) {
            if (cancelled.get()) {
                outset.finish();
                return null;
            }
            k++;
            if (PeriodicUpdater.verbose) {
                long id = node.getId();
                Trace.INSTANCE.info(STRINGS[5] + id + STRINGS[0] + k + "" + size);
            }

            try {
                Predicate<Point2> sectionFilter = FilterGroup.buildPredicate(sources, appState.getItemContext(), null, node.getBounds(true), workspace);
                if (sectionFilter != FilterGroup.MATCH_NONE) {
                    Predicate<Point2> pointFilter = precise;
                    if (sectionFilter != null) {
                        pointFilter = pointFilter.and(sectionFilter);
                    }
                    ((SpatialTile) node).forEachFiltered(collect, pointFilter, false, false, null, mapping, true);
                }
                load += scale;
                updater.notifyListeners(new ExtendedStateHolder(ProgressState.ON_GOING).withProgress(load));
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }

        boolean sample = this.fraction > 0;
        List<Cell> result = null;

        try {
            if (PeriodicUpdater.verbose) {
                Trace.INSTANCE.info(STRINGS[1]);
            }
            if (sample) {
                int expand = 1;
                int diam = 2 * expand + 1;
                int diam3 = diam * diam * diam;
                double f = this.fraction;


                outset.setDepth(expand);
                locate.setUserData(new GridIndex(diam3, diam3, diam3));
                result = outset.collectCells(locate, (cell) -> {
                    Object data = cell.getUserData();
                    if (!(data instanceof GridIndex)) {
                        return false;
                    }
                    return ((GridIndex) data).getCount() > f * diam3;
                }, cancelled);
            } else {
                result = outset.collectCells(locate, null, cancelled);
            }
            outset.finish();
            if (PeriodicUpdater.verbose) {
                Trace.INSTANCE.info(STRINGS[11]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updater.notifyListeners(new ExtendedStateHolder(ProgressState.ON_GOING).withProgress(1));
        if (CollectionUtil.isEmpty(result)) {
            return null;
        }
        if (cancelled.get()) {
            return null;
        }
        if (PeriodicUpdater.verbose) {
            Trace.INSTANCE.info(STRINGS[6] + result.size() + STRINGS[10] + i.get());
        }

        ChangeResult change = null;
        Matrix4Double transform = PathKey.create(workspace, settings, false);
        boolean axes = true;
        int size2 = 0;
        for (int l=0;l<enabled.length;l++) {
            size2 += enabled[l] ? 1 : 0;
        }
        if (size2==2) {
            axes = false;
        }
        // a single enabled axis turns the frame onto that axis
        if (axes && size2 == 1) {
            Vector3Float v;

            if (size2 == 1 && enabled[0]) {
                v = Geometry2.firstAxis();
            } else   if (size2 == 1 && enabled[1]) {
                v = Geometry2.secondAxis();
            } else {
                v = Geometry2.thirdAxis();
            }

            final Vector3Float v2 = v;
            Frame2 frame2 = new Frame2();
            frame2.setAxis(v2, true);

            Matrix4Double axisMatrix = frame2.getMatrix();
            transform = TransformUtil.combine(axisMatrix, transform);
        }
        Matrix4Double einv = new Matrix4Double(transform);
        einv.invert();
        Frame2 f2 = new Frame2(einv);
        BoundingBox2 boxF = new BoundingBox2();

        List<MutablePoint3d> pointsF = new ArrayList<>();
        for (Cell cell : result) {
            if (!CollectionUtil.isEmpty(cell.getPoints())) {
                for (Point2 p : cell.getPoints()) {
                    boxF.include(f2.toLocal(p.toPoint3d()));
                    pointsF.add(p.toPoint3d());
                }
            }
        }

        if (!BoundingBox2.isValid(boxF)) {
            return null;
        }
        if (PeriodicUpdater.verbose) {
            Trace.INSTANCE.info(STRINGS[9]);
        }
        BoundingBox2 boxF2 = null;
        Frame2 fF2 = null;
        if (axes) {
            Vector3Float v = size2 > 0 ? Geometry2.secondAxis() : null;
            fF2 = FrameFitter.fit(pointsF, v);
            if (fF2 != null) {
                boxF2 = new BoundingBox2();
                for (MutablePoint3d point3d : pointsF) {
                    MutablePoint3d p2 = fF2.toLocal(point3d);
                    boxF2.include(p2);
                }
            }

        }
        if (!BoundingBox2.isValid(boxF2) || fF2 == null) {
            boxF2 = boxF;
            fF2 = f2;
        }

        if (BoundingBox2.isValid(boxF2)) {
            boxF2.expand(0.5 * radius, 0.5 * radius, 0.5 * radius);
            double x = boxF2.getMin().x;
            double y = boxF2.getMin().y;
            double z = boxF2.getMin().z;
            double u = boxF2.getMax().x;
            double v = boxF2.getMax().y;
            double w = boxF2.getMax().z;
            change = ChangeResult.create(fF2, workspace, x, y, z, u, v, w);
        }
        return change;
    }
    final void cancel() {
        this.cancelled.set(true);
        Trace.INSTANCE.info(STRINGS[4] + cancelled);
    }
}
