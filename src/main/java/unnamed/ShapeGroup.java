/*
 * Serves an in-memory list of points as a point source. layout streams them through feature and
 * mask filters into a caller's list, render picks a point along a ray, and iteratorAt thins the
 * list by level. Most other interface methods return fixed values or null. A null or empty list
 * makes layout add nothing, render return null and getCount return 0.
 */
package unnamed;

import filter.FilterGroup;
import geometry.MutablePoint3d;
import geometry.Vector3Double;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ShapeGroup extends PersistentMap implements PointSource {
    private Document3 scene;
    /**
     * May be null; getCount then reports 0 and iteratorAt returns null.
     */
    private List<Point2> shapes;

    public ShapeGroup(List<Point2> shapes, Document3 scene) {
        this.shapes = shapes;
        this.scene = scene;
    }

    @Override
    public Stream<PropertyKey3> streams() {
        return Stream.empty();
    }

    public String getLabel2() {
        return null;
    }

    @Override
    public Object lookup(String s, String... strings) {
        return null;
    }

    @Override
    public Collection<MenuEntry> query(ClickContext context) {
        return null;
    }

    /** A group of the same shapes (in a list of its own) in the same scene. */
    @Override
    public ShapeGroup duplicate() {
        return new ShapeGroup(shapes != null ? new ArrayList<>(shapes) : null, scene);
    }

    @Override
    public Document3 openStore() {
        return scene;
    }

    @Override
    public void refresh() {

    }

    @Override
    public String getKind() {
        return scene!=null?scene.getKindName():null;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public Bounds2 getLegacyExporter() {
        return null;
    }

    @Override
    public void layout(List<AbstractFeature> included, List<AbstractFeature> excluded, List<Point2> targetList, boolean applyFilter,
                       int minLevel, Function<? super Point2, Point2> apply, int level) {
        // Nothing is appended for a null or empty list.
        if (CollectionUtil.isEmpty(shapes)) return;
        PointSource ps=this;
        Predicate<Point2> filter = FilterGroup.combineDefaultPredicates(included, excluded, SetMode.UNION,null);
        // MATCH_NONE is a sentinel compared by reference and means no point can pass; null means
        // there is no feature filter.
        if (filter==FilterGroup.MATCH_NONE) return;
        if (filter!=null) ps=ps.filtered(filter);
        // Adds a second filter that keeps only points whose mask matches minLevel.
        if (applyFilter) ps=ps.filtered(gs->gs.matchesMask(minLevel));
        List<Point2> ss=ps.points(level,true).map(apply).collect(Collectors.toList());
        // Results are appended, so targetList keeps what it already held.
        if (!CollectionUtil.isEmpty(ss)) targetList.addAll(ss);
    }



    @Override
    public Point2 render(MutablePoint3d startPoint, Vector3Double direction, double radius, double range, float maxDistance, boolean applyFilter, int kindMask, int masterScale, Attribute attribute, boolean applyFilter2, List<AbstractFeature> include, SetMode setMode, List<AbstractFeature> exclude, Predicate<Point2> predicate) {
        if (CollectionUtil.isEmpty(shapes)) return null;

        // Combines the caller's predicate with the attribute and kind-mask tests.
        Predicate<Point2> filter2 = FilterGroup.andFilter(predicate, attribute, applyFilter, kindMask);

        if (filter2==FilterGroup.MATCH_NONE) return null;
        // masterScale 2 makes pick return the first qualifying point in list order instead of the
        // nearest one.
        boolean single=masterScale==2;
        Predicate<Point2> filter = FilterGroup.combineDefaultPredicates(include, exclude, setMode,null);
        if (filter==FilterGroup.MATCH_NONE) return null;
        // PickUtil.pickTolerance widens the pick radius in proportion to distance.
        return pick(startPoint,direction,radius,range,PickUtil.pickTolerance,single,filter2,filter);
    }

    /**
     * The shape point nearest along the ray that lies within {@code range} of its origin and within
     * {@code radius} of the ray (or {@code tolerance} times its distance, if larger) and passes both
     * filters; with {@code single}, the first such point.
     */
    private Point2 pick(MutablePoint3d origin, Vector3Double direction, double radius, double range, double tolerance,
                        boolean single, Predicate<Point2> filter2, Predicate<Point2> filter) {
        // Copied so that normalizing does not change the caller's vector.
        Vector3Double dir = new Vector3Double(direction);
        // A zero vector has no direction to normalize, so nothing can be picked.
        if (dir.length() == 0) return null;
        dir.normalize();
        Point2 best = null;
        double bestAlong = Double.POSITIVE_INFINITY;
        for (Point2 p : shapes) {
            if ((filter2 != null && !filter2.test(p)) || (filter != null && !filter.test(p))) continue;
            double dx = p.getX() - origin.x, dy = p.getY() - origin.y, dz = p.getZ() - origin.z;
            // Distance of the point along the unit ray: origin (0,0,0), direction (0,0,2) and
            // point (3,4,10) give 10.
            double along = dx * dir.x + dy * dir.y + dz * dir.z;
            if (along < 0 || along > range) continue;
            // Perpendicular distance from the ray by Pythagoras: for the example, sqrt(125 - 100)
            // = 5. The max with 0 absorbs rounding below zero, which would otherwise give NaN.
            double offAxis = Math.sqrt(Math.max(0, dx * dx + dy * dy + dz * dz - along * along));
            // The allowed offset grows with distance: radius 1 and tolerance 0.6 give max(1, 6) =
            // 6 for the example, so that point is accepted.
            if (offAxis > Math.max(radius, tolerance * along)) continue;
            if (single) return p;
            // Strict less-than keeps the earlier point on a tie.
            if (along < bestAlong) {
                bestAlong = along;
                best = p;
            }
        }
        return best;
    }

    @Override
    public boolean hasCache() {
        return true;
    }

    @Override
    public boolean isFileAvailable() {
        return true;
    }

    @Override
    public CompletableFuture<Boolean> loadAsync() {
        // Already complete, holding hasCache's value, which is true.
        return CompletableFuture.completedFuture(hasCache());
    }

    @Override
    public long getCount() {
        return shapes !=null? shapes.size() :0;
    }

    @Override
    public String describe() {
        return null;
    }

    @Override
    public Iterator<Point2> iteratorAt(int level) {

        String basePath=getBasePath();
        if (shapes == null) {
            return null;
        }


        // Level 1 returns the list's own iterator, without copying.
        if (level==1) return shapes.iterator();
        // keep every level-th shape
        List<Point2> ret=new ArrayList<>();
        int i=0;
        boolean check=true;
        while (true) {
            if (check) {
                if (i >= shapes.size()) return ret.iterator();
                check=false;
                continue;
            }
            // Keeps indices divisible by level: level 3 over 7 shapes keeps 0, 3 and 6. Level 0
            // with a non-empty list throws ArithmeticException here.
            if (i%level==0) ret.add(shapes.get(i));
            i++;
            check=true;
        }
    }




}
