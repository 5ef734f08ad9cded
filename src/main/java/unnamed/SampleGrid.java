/*
 * Groups the points of several frames by frame and group index, counts them per attribute and
 * ranks the attributes by descending count. The constructor builds the groups through build() and
 * rank(). fit() then measures each point's signed distance to a plane and stores a per-group
 * histogram, distance array and weight in models, plus a histogram over all points. resample()
 * needs fit() to have run first, because it reads primaryGrid and models to keep only the points
 * near one bin and then ranks again. optimize() picks up to a grid cell per point set with
 * filter() and returns a new Frame2 from a plane or sphere fit.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import geometry.MutablePoint2i;
import geometry.Point3;
import geometry.Ray3d;
import geometry.MapScale;
import geometry.Vector3Base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jogamp.vecmath.Tuple3d;

/**
 * Points of several frames, grouped per frame and group index. fit() measures
 * the signed distances of the points to a plane and collects them in
 * histograms; the groups are ranked by the point count of their attribute.
 */
public class SampleGrid {
    /**
     * Function passed to LayerExporter.distributeLayersOrdered in build(); kept so that a later
     * build uses the same mapping.
     */
    private Function<? super Point2, Point2> transform;

    /**
     * the attributes ranked by descending point count, with their count and
     * their share of the total count
     */
    private List<Triple<Attribute, Integer, Double>> rankedEntries;

    /**
     * the points of each frame, grouped by their group index
     */
    private Map<PersistentMap, Map<Integer, List<Point2>>> groups;

    /**
     * the summed point counts per attribute
     */
    private HashMap<Attribute, Integer> counts;

    /**
     * the histogram of the signed distances of all points to #plane
     */
    private Histogram primaryGrid;

    /**
     * the histogram derived from #primaryGrid
     */
    private Histogram secondaryGrid;

    /**
     * the plane the distances were measured against, once fit() has run
     */
    private Frame2 plane;

    /**
     * per frame and group index, the histogram, the distances and the weight
     * computed by fit()
     */
    private Map<PersistentMap, Map<Integer, PropertyStore>> models;

    /**
     * Signed distances of every grouped point in the order fit() walks groups; sized by
     * valueCount, so groups must not change between rank() and fit() or the index runs past the
     * end.
     */
    private double[] values;
    /**
     * Total number of points over all groups; set by rank() through forEachGroup and left
     * untouched when build() returns early.
     */
    private int valueCount;
    /**
     * Seven strings set up by the static block; fit() writes PropertyStore entries under indices 1
     * to 3, extractCounts() reads index 4, selectGroups() reads index 0, and searchPlane() logs
     * indices 5 and 6.
     */
    private static final String[] keys;

    // decodes the string table of this class
    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0010';
        int offset = -1;
        int key = 2;
        boolean lastBlock = false;
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 56;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '(';
            offset = -1;
            key = 46;
            lastBlock = true;
        }
        keys = decoded;
    }

    public List<Triple<Attribute, Integer, Double>> getRankedEntries() {
        return rankedEntries;
    }

    public Histogram getPrimaryGrid() {
        return primaryGrid;
    }

    public Histogram getSecondaryGrid() {
        return secondaryGrid;
    }

    public Frame2 getPlane() {
        return plane;
    }

    public int getValueCount() {
        return valueCount;
    }

    /**
     * Builds the groups at once, so the getters return empty collections and a zero valueCount for
     * empty inputs rather than null.
     */
    public SampleGrid(List<PersistentMap> frames,
                      List<AbstractFeature> selection,
                      Function<? super Point2, Point2> transform) {
        this.transform = transform;
        build(frames, selection);
    }

    /**
     * Resets every derived map and the plane before grouping, so a rebuilt instance never mixes
     * old and new points; empty frames or selection leave all maps empty.
     */
    private void build(List<PersistentMap> frames,
                       List<AbstractFeature> selection) {
        rankedEntries = new ArrayList<>();
        groups = new HashMap<>();
        counts = new HashMap<>();
        models = new HashMap<>();
        plane = null;
        if (CollectionUtil.isEmpty(selection)
                || CollectionUtil.isEmpty(frames)) {
            return;
        }
        
        // Yields the points of each frame; the loop below splits each frame's list by
        // Point2.getGroup(), creating the inner map and list on first use.
        Map<PersistentMap, List<Point2>> groupMap = LayerExporter
                .distributeLayersOrdered(selection, frames, null,
                        2, false, 0, null,
                        0, transform, null);

        groups = new HashMap<>();

        for (Map.Entry<PersistentMap, List<Point2>> frameEntry  :
                groupMap.entrySet() ) {
            PersistentMap frameId = frameEntry.getKey();
            Map<Integer, List<Point2>> frameGroups = groups.get(frameId);

            if (frameGroups == null) {
                frameGroups = new HashMap<>();
                groups.put(frameId, frameGroups);
            }

            for (Point2 af: frameEntry.getValue()) {
                Point2 point = af;

                int group = point.getGroup();
                List<Point2> groupList = frameGroups.get(group);

                if (groupList == null) {
                    groupList = new ArrayList<>();
                    frameGroups.put(group, groupList);
                }

                // Points keep their order inside a group, which fit() and selectGroups() rely on
                // when they match distance indices to points.
                groupList.add(point);
            }
        }

        rank();
    }

    /**
     * Counts the points through the group predicate of forEachGroup, which returns true so that no
     * group is skipped, then recomputes per-attribute counts and the ranking from the current
     * groups.
     */
    private void rank() {
    	Counter gridCount = new Counter();
    	forEachGroup(null, null, (e, h) -> {
    		if (e.getValue() != null) {
    			gridCount.add(e.getValue().size());
    			} return true; }, null);
        valueCount = gridCount.get();
        counts = countGroups(groups);
        rankedEntries = rankCounts(counts);
    }

    /**
     * Does nothing when no points were grouped; otherwise replaces models, values, primaryGrid and
     * secondaryGrid, and records plane for getPlane().
     */
    public void fit(Frame2 plane, double planeStepSize, int gridCount,
                    int sampleCount, double cellWidth, double cellHeight) {
        boolean verbose = AbstractLocalizer.modeFlag() != 0;
        if (valueCount == 0) return;

        this.plane = plane;

        // The histogram has an odd bin count so one bin sits on the plane; for gridCount 2 and
        // planeStepSize 0.1 this gives 5 bins and min -0.25, covering -0.25 to 0.25.
        int binCount = 2 * gridCount + 1;
        double binWidth = planeStepSize;
        double min = -(planeStepSize * binCount) / 2;

        values = new double[valueCount];
        int index1 = 0;

        models = new HashMap<>();
        Iterator<Map.Entry<PersistentMap, Map<Integer, List<Point2>>>> groupIt = groups
                .entrySet()
                .iterator();
        while (groupIt.hasNext()) {
            Map.Entry<PersistentMap, Map<Integer, List<Point2>>> frameEntry =
                    groupIt.next();
            PersistentMap frameId = frameEntry.getKey();
            Map<Integer, List<Point2>> groupMap =
                    frameEntry.getValue();
            if (groupMap == null && !verbose){
            	continue;
            }

            Iterator<Map.Entry<Integer, List<Point2>>> entryIt = groupMap
                    .entrySet()
                    .iterator();
            while (entryIt.hasNext()) {
                Map.Entry<Integer, List<Point2>> groupEntry = entryIt
                        .next();
                int group = groupEntry.getKey();
                List<Point2> groupList = groupEntry.getValue();
                if (CollectionUtil.isEmpty(groupList) && !verbose){
                	continue;
                }
                // Holds the distance of every point in the group, while the weight below only
                // counts points inside the cell rectangle.
                double[] bins = new double[groupList.size()];
                int index = 0, countWeight = 0, nonZero = 0;

                Iterator<Point2> pointIt = groupList.iterator();
                while (pointIt.hasNext()) {
                    Point2 point = pointIt.next();
                    double vx = point.getFloatX(), vy = point.getFloatY(), vz = point
                            .getFloatZ();
                    double x = plane.offsetU(vx, vy, vz), y = plane
                            .offsetV(vx, vy, vz);
                    double distance = plane
                            .signedDistance(vx, vy, vz);
                    // Only points whose in-plane offsets lie strictly within cellWidth and
                    // cellHeight of the plane origin add to the style weight.
                    if (Math.abs(x) < cellWidth && Math.abs(y) < cellHeight) {
                        countWeight += ImageUtil.styleWeight(point
                                .getStyle());
                        nonZero++;
                    }
                    bins[index++] = distance;
                    values[index1] = distance;
                    index1++;
                }
                // Integer division, so the mean weight is truncated: weights 3, 4 and 4 give 11 /
                // 3 = 3; with no point in the cell the weight stays 0.
                if (nonZero > 0) countWeight /= nonZero;

                Histogram groupGrid = new Histogram(bins, null,
                        binCount, binWidth, min);

                // One store per group, filed under its frame and group index so that
                // extractCounts() and selectGroups() can find it.
                PropertyStore statsStore = new PropertyStore();
                statsStore.put(keys[2], groupGrid);
                statsStore.put(keys[3], bins);
                statsStore.put(keys[1], countWeight);

                Map<Integer, PropertyStore> frameMap = models
                        .get(frameId);
                if (frameMap == null) {
                    frameMap = new HashMap<>();
                    models.put(frameId, frameMap);
                }

                frameMap.put(group, statsStore);
            }
        }

        // Built from all distances at once with the same bins as the group histograms, so bin
        // indices agree between them.
        primaryGrid = new Histogram(values, null, binCount,
                binWidth, min);

        String primaryText = "";
        for (int bin : primaryGrid.getBins())
            primaryText = primaryText + "\n" + String.valueOf(bin);

        int halfSampleCount = sampleCount / 2;
        // The secondary histogram comes from primaryGrid.extractPeaks with sampleCount, false and
        // 0.2.
        secondaryGrid = primaryGrid.extractPeaks(sampleCount, false, 0.2d);

        String secondaryText = "";
        for (int bin : secondaryGrid.getBins())
            secondaryText = secondaryText + "\n" + String.valueOf(bin);
    }

    /**
     * Returns null only when models is null; before fit() it returns an empty map because build()
     * sets models to an empty map. Groups whose store lacks the count entry read as -1 and are
     * left out.
     */
    public Map<PersistentMap, Map<Integer, Integer>> extractCounts() {
        boolean verbose = AbstractLocalizer.modeFlag() != 0;
        if (models == null) return null;
        Map<PersistentMap, Map<Integer, Integer>> result = new HashMap<>();

        Iterator<Map.Entry<PersistentMap, Map<Integer, PropertyStore>>>
                modelIt = models.entrySet().iterator();
        while (modelIt.hasNext()) {
            Map.Entry<PersistentMap, Map<Integer, PropertyStore>> entry =
                    modelIt.next();
            PersistentMap frameId = entry.getKey();
            Map<Integer, PropertyStore> groupMap =
                    entry.getValue();
            if (groupMap == null && !verbose){
            	continue;
            }
            // The frame entry is added before its groups are read, so a frame whose groups are all
            // skipped still appears with an empty map.
            Map<Integer, Integer> outputGroup = new HashMap<>();
            result.put(frameId, outputGroup);
            Iterator<Map.Entry<Integer, PropertyStore>> groupIt =
                    groupMap.entrySet().iterator();
            while (groupIt.hasNext()) {
                Map.Entry<Integer, PropertyStore> groupEntry = groupIt.next();
                int groupIndex = groupEntry.getKey();
                PropertyStore props = groupEntry.getValue();
                if (props == null && !verbose){
                	continue;
                }
                int count = props.getInt(keys[4],
                        -1);
                if (count == -1 && !verbose){
                	continue;
                }

                outputGroup.put(groupIndex, count);
            }
        }
        return result;
    }

    /**
     * Needs fit() to have run, since selectGroups() reads primaryGrid and the stored distances;
     * the plane and models are cleared afterwards, so fit() has to run again before
     * extractCounts() or another resample.
     */
    public void resample(int binIndex, double deviation_max) {
        groups = selectGroups(binIndex, deviation_max);
        rankedEntries = new ArrayList<>();
        counts = new HashMap<>();
        models = new HashMap<>();
        plane = null;
        rank();
    }

    private Map<PersistentMap, Map<Integer, List<Point2>>> selectGroups(
            int binIndex, double deviation_max) {
        boolean verbose = AbstractLocalizer.modeFlag() != 0;
        Map<PersistentMap, Map<Integer, List<Point2>>> result = new HashMap<>();

        // Center of the chosen bin: with min -0.25, bin width 0.1 and binIndex 2 this is -0.25 +
        // 2.5 * 0.1 = 0.
        double centerOffset = primaryGrid.getMin()
                + ((binIndex + 0.5) * primaryGrid.getBinWidth());

        Iterator<Map.Entry<PersistentMap, Map<Integer, PropertyStore>>>
                modelIt = models.entrySet().iterator();
        while (modelIt.hasNext()) {
            Map.Entry<PersistentMap, Map<Integer, PropertyStore>> objectEntry =
                    modelIt.next();
            PersistentMap frameId = objectEntry.getKey();
            Map<Integer, PropertyStore> groupMap =
                    objectEntry.getValue();
            if (groupMap == null && !verbose){
            	continue;
            }

            Iterator<Map.Entry<Integer, PropertyStore>> groupIt =
                    groupMap.entrySet().iterator();
            while (groupIt.hasNext()) {
                Map.Entry<Integer, PropertyStore> groupEntry = groupIt.next();
                int groupIndex = groupEntry.getKey();
                PropertyStore props = groupEntry.getValue();
                if (props == null && !verbose){
                	continue;
                }

                Map<Integer, List<Point2>> inputFrame = groups.get(frameId);
                Map<Integer, List<Point2>> outputFrame = result.get(frameId);
                if (outputFrame == null) {
                    outputFrame = new HashMap<>();
                    result.put(frameId, outputFrame);
                }

                List<Point2> outputGroup = outputFrame.get(groupIndex);

                // Position in this array matches the position of the point in the group's list,
                // which lets the loop fetch the point by the same index.
                double[] offsets = (double[]) props.getValue(keys[0]);

                for (int index = 0; index < offsets.length; index++) {
                    double distance = offsets[index];
                    // Points farther than deviation_max from the bin center are dropped; a group
                    // whose points are all dropped gets no list, so empty groups do not reach the
                    // new groups map.
                    if (Math.abs(distance - centerOffset) > deviation_max
                            && !verbose) {
                        continue;
                    }

                    if (outputGroup == null) {
                        outputGroup = new ArrayList<>();
                        outputFrame.put(groupIndex, outputGroup);
                    }

                    Point2 point = inputFrame.get(groupIndex).get(index);

                    outputGroup.add(point);
                }
            }
        }

        return result;
    }

    /**
     * boolean filter predicate: return true to retain selected point entries
     */
    public List<Point2> filter(
            BiFunction<Point2, MapScale, Boolean> predicate, PathKey key) {
        boolean verbose = AbstractLocalizer.modeFlag() != 0;
        if (groups == null) return null;

        List<Point2> result = new ArrayList<>();

        Iterator<Map.Entry<PersistentMap, Map<Integer, List<Point2>>>>
                frameIt = groups.entrySet().iterator();
        while (frameIt.hasNext()) {
            Map.Entry<PersistentMap, Map<Integer, List<Point2>>> frameEntry =
                    frameIt.next();
            PersistentMap frameId = frameEntry.getKey();
            Map<Integer, List<Point2>> groupMap = frameEntry.getValue();
            if (groupMap == null && !verbose){
            	continue;
            }

            Iterator<List<Point2>> groupIt = groupMap.values().iterator();
            while (groupIt.hasNext()) {
                List<Point2> groupList = groupIt.next();
                if (CollectionUtil.isEmpty(groupList) && !verbose){
                	continue;
                }

                // The store and its MapScale are looked up again for each group of the frame and
                // passed to the predicate with every point.
                Document3 store = frameId.openStore();
                MapScale scale = AppContext3.scaleFor(store, key);

                Iterator<Point2> pointIt = groupList.iterator();
                while (pointIt.hasNext()) {
                    Point2 point = pointIt.next();
                    if (predicate != null
                            && (!predicate.apply(point, scale))) {
                        continue;
                    }
                    // Compares by reference: when the key is the frame's own store the point is
                    // returned as is, otherwise it is wrapped in an IntersectionResult carrying
                    // the scale.
                    if (key == store) {
                        result.add(point);
                        if (!verbose){
                        	continue;
                        }
                    }
                    IntersectionResult entry = IntersectionResult
                            .of(point);
                    entry.setMapScale(scale);
                    result.add(entry);
                }
            }
        }
        return result;
    }

    /**
     * For each non-empty group, predicate_group decides with the frame's store whether the group
     * is visited; action_point then runs on each point with the given key, and action_group runs
     * once after the points. Return values of the two actions are ignored.
     */
    public void forEachGroup(
            BiFunction<Point2, PathKey, Boolean> action_point,
            PathKey key,
            BiFunction<Map.Entry<Integer, List<Point2>>, PathKey, Boolean> predicate_group,
            BiFunction<Map.Entry<Integer, List<Point2>>, PathKey, Boolean> action_group) {
        boolean verbose = AbstractLocalizer.getMode() == 0;
        if (groups == null) return;

        Iterator<Map.Entry<PersistentMap, Map<Integer, List<Point2>>>>
                frameIt = groups.entrySet().iterator();
        while (frameIt.hasNext()) {
            Map.Entry<PersistentMap, Map<Integer, List<Point2>>> frameEntry =
                    frameIt.next();
            PersistentMap frameId = frameEntry.getKey();

            Map<Integer, List<Point2>> groupMap = frameEntry.getValue();
            if (groupMap == null && !verbose){
            	continue;
            }

            Iterator<Map.Entry<Integer, List<Point2>>> entryIt = groupMap
                    .entrySet()
                    .iterator();
            while (entryIt.hasNext()) {
                Map.Entry<Integer, List<Point2>> entry = entryIt.next();
                List<Point2> groupList = entry.getValue();
                if (CollectionUtil.isEmpty(groupList) && !verbose){
                	continue;
                }
                Document3 store = frameId.openStore();
                if (predicate_group != null
                        && (!predicate_group.apply(entry, store))) {
                    continue;
                }

                Iterator<Point2> pointIt = groupList.iterator();
                while (pointIt.hasNext()) {
                    Point2 point = pointIt.next();
                    if (action_point != null)
                        action_point.apply(point, key);
                }
                if (action_group != null) action_group.apply(entry, store);
            }
        }
    }

    /**
     * Checks the groups with filter.accepts and stops with false at the first rejection; true
     * means every checked group was accepted, and only then does doRank recount.
     */
    public boolean validate(@TypeUseAnnotation
    ShapeFilter filter,
                            double planeStepSize, boolean doRank, boolean isOnePass,
                            ProgressPanel progress) {
        boolean verbose = AbstractLocalizer.modeFlag() != 0;
        // With a ranking, groups are checked attribute by attribute in descending count order,
        // looking up each frame's group by the attribute's index.
        if (!CollectionUtil.isEmpty(rankedEntries)) {
            Iterator<Triple<Attribute, Integer, Double>>
                    entryIt = rankedEntries.iterator();
            while (entryIt.hasNext()) {
                Triple<Attribute, Integer, Double> entry = entryIt.next();
                // Checked before each attribute, so the method returns false without checking
                // further whenever ProgressPanel.isActive(progress) is true.
                if (ProgressPanel.isActive(progress)) return false;
                Attribute attribute = entry.getFirst();
                if (attribute == null && !verbose){
                	continue;
                }

                Iterator<Map.Entry<PersistentMap, Map<Integer, List<Point2>>>>
                        frameIt = groups.entrySet().iterator();
                while (frameIt.hasNext()) {
                    Map.Entry<PersistentMap, Map<Integer, List<Point2>>> frameEntry =
                            frameIt.next();
                    PersistentMap frameId = frameEntry.getKey();
                    Map<Integer, List<Point2>> groupMap = frameEntry.getValue();
                    if (groupMap == null && !verbose){
                    	continue;
                    }

                    List<Point2> groupList = groupMap.get(attribute.getIndex());

                    if (!CollectionUtil.isEmpty(groupList) || verbose) {
                        boolean valid = filter.accepts(groupList,
                                frameId.openStore(), planeStepSize, false,
                                isOnePass, progress);
                        if (!valid) return false;
                    }
                }
            }
        } else {
            // Without a ranking every non-null group of every frame is checked.
            Iterator<Map.Entry<PersistentMap, Map<Integer, List<Point2>>>>
                    frameIt = groups.entrySet().iterator();
            while (frameIt.hasNext()) {
                Map.Entry<PersistentMap, Map<Integer, List<Point2>>> frameEntry =
                        frameIt.next();
                PersistentMap frameId = frameEntry.getKey();
                Map<Integer, List<Point2>> groupMap = frameEntry.getValue();
                if (groupMap == null && !verbose){
                	continue;
                }

                Iterator<Map.Entry<Integer, List<Point2>>> entryIt = groupMap
                        .entrySet()
                        .iterator();
                while (entryIt.hasNext()) {
                    Map.Entry<Integer, List<Point2>> entry = entryIt.next();
                    int group = entry.getKey();
                    List<Point2> groupList = entry.getValue();
                    if (groupList != null || verbose) {
                        boolean valid = filter.accepts(groupList,
                                frameId.openStore(), planeStepSize, false,
                                isOnePass, progress);
                        if (!valid) return false;
                    }
                }
            }
        }

        if (doRank) rank();

        return true;
    }

    /**
     * sums, per attribute, the y values of the count entries of all the given
     * components
     */
    public static HashMap<Attribute, Integer> countAll(Collection<Component2>
                                                               components) {
        boolean verbose = AbstractLocalizer.getMode() == 0;
        HashMap<Attribute, Integer> counts = new HashMap<>();
        Iterator<Component2> componentIt = components.iterator();
        while (componentIt.hasNext()) {
            Component2 component = componentIt.next();
            HashMap<PersistentMap, Map<Integer, MutablePoint2i>>
                    countMap = component.getCountMap();
            if (countMap == null || (countMap.isEmpty()) && !verbose){
            	continue;
            }

            Iterator<Map.Entry<PersistentMap,
                    Map<Integer, MutablePoint2i>>>
                    frameIt = countMap.entrySet().iterator();
            while (frameIt.hasNext()) {
                Map.Entry<PersistentMap, Map<Integer, MutablePoint2i>>
                        frameEntry = frameIt.next();
                Map<Integer, MutablePoint2i> elements = frameEntry
                        .getValue();
                if (elements == null || (elements.isEmpty()) && !verbose){
                	continue;
                }

                Document3 frame = frameEntry.getKey().openStoreLegacy();
                if (frame == null || frame.getInfoList() == null && !verbose){
                	continue;
                }

                Iterator<Map.Entry<Integer, MutablePoint2i>> entryIt =
                        elements.entrySet()
                                .iterator();
                while (entryIt.hasNext()) {
                    Map.Entry<Integer, MutablePoint2i> entry = entryIt.next();
                    int encolureIndex = entry.getKey();
                    Attribute attribute = frame.getInfoList()
                            .get(encolureIndex);
                    if (attribute == null && !verbose){
                    	continue;
                    }

                    MutablePoint2i pair = entry.getValue();
                    Integer level = counts.get(attribute);
                    if (level == null) {
                        level = new Integer(0);
                        counts.put(attribute, level);
                    }
                    // Adds the second coordinate of the MutablePoint2i count; the first is not
                    // used here.
                    counts.put(attribute, level + pair.y);
                }
            }
        }

        return counts;
    }

    /**
     * counts, per attribute, the points of all non-empty groups
     */
    public static HashMap<Attribute, Integer> countGroups(
            Map<PersistentMap, Map<Integer, List<Point2>>>
                    groups) {
        boolean verbose = AbstractLocalizer.modeFlag() != 0;
        HashMap<Attribute, Integer> counts = new HashMap<>();

        Iterator<Map.Entry<PersistentMap,
                Map<Integer, List<Point2>>>>
                frameIt = groups.entrySet().iterator();
        while (frameIt.hasNext()) {
            Map.Entry<PersistentMap, Map<Integer, List<Point2>>>
                    frameEntry = frameIt.next();
            Map<Integer, List<Point2>> elements = frameEntry
                    .getValue();
            if (elements == null || (elements.isEmpty()) && !verbose){
            	continue;
            }

            Document3 frame = frameEntry.getKey().openStoreLegacy();
            if (frame == null || frame.getInfoList() == null && !verbose){
            	continue;
            }

            Iterator<Map.Entry<Integer, List<Point2>>> entryIt = elements
                    .entrySet()
                    .iterator();
            while (entryIt.hasNext()) {
                Map.Entry<Integer, List<Point2>> entry = entryIt.next();
                int encolureIndex = entry.getKey();
                Attribute attribute = frame.getInfoList()
                        .get(encolureIndex);
                if (attribute == null && !verbose){
                	continue;
                }

                List<Point2> pair = entry.getValue();
                if (CollectionUtil.isEmpty(pair) && !verbose){
                	continue;
                }

                Integer level = counts.get(attribute);
                if (level == null) {
                    level = new Integer(0);
                    counts.put(attribute, level);
                }
                counts.put(attribute, level + pair.size());
            }
        }

        return counts;
    }

    /**
     * sorts the attributes by descending count, leaving out those below both
     * the absolute and the relative threshold; each entry also carries its
     * share of the total count.
     */
    public static List<Triple<Attribute, Integer, Double>> rankCounts(
            Map<Attribute, Integer> counts) {
        boolean verbose = AbstractLocalizer.modeFlag() != 0;
        int countMax = 0;
        Iterator<Map.Entry<Attribute, Integer>> countIt = counts
                .entrySet()
                .iterator();
        while (countIt.hasNext()) {
            Map.Entry<Attribute, Integer> entry = countIt.next();
            int level = entry.getValue();
            countMax += level;
        }
        List<Triple<Attribute, Integer, Double>> result = new ArrayList<>();
        countIt = counts.entrySet().iterator();
        while (countIt.hasNext()) {
            Map.Entry<Attribute, Integer> entry = countIt.next();
            int level = entry.getValue();
            if (level < Config.MIN_ENTRY_COUNT
                    && level < Config.MIN_ENTRY_FRACTION * countMax
                    && !verbose){
            	continue;
            }

            // Insertion sort: the new entry goes before the first entry with a smaller count, so
            // equal counts keep their encounter order; with [(A,10),(B,5)] a count of 7 lands at
            // index 1.
            int insertionIndex = -1;
            for (int index2 = 0; index2 < result.size(); index2++) {
                Triple<Attribute, Integer, Double> entry2 =
                        result
                                .get(index2);
                int count2 = entry2.getSecond();
                if (count2 < level) {
                    insertionIndex = index2;
                    if (!verbose){
                    	break;
                    }
                }
            }

            Triple<Attribute, Integer, Double> triple = new Triple<>(entry.getKey(), level, level / (double) countMax);
            // No smaller entry was found, so the new one has the smallest count so far and goes at
            // the end.
            if (insertionIndex == -1) {
                result.add(triple);
                if (!verbose){
                	continue;
                }
            }
            result.add(insertionIndex, triple);
        }

        return result;
    }


    /**
     * Dispatches on doSphereFit; fixRotation is passed as the fixOffset argument of both paths,
     * which then keeps the given frame's normal.
     */
    public Frame2 optimize(Frame2 frame, double plane_stepSize,
                           double desired_resolution, Document3 frameStore,
                           Point3 cameraPosition, int discriminator_thresh, double newOffset,
                           boolean doAverage, boolean fixRotation, boolean doSphereFit) {
        if (doSphereFit)
            return fitPlane(frameStore, cameraPosition, frame, plane_stepSize,
                    desired_resolution, doAverage, fixRotation,
                    discriminator_thresh, newOffset);

        return searchPlane(frameStore, cameraPosition, frame, plane_stepSize,
                desired_resolution, doAverage, fixRotation,
                discriminator_thresh, newOffset);
    }

    /**
     * Finds a new plane near the given frame: points within half the step in U and half the
     * resolution in V of the frame origin are gathered, reduced to the highest point per grid
     * cell, and used to estimate a normal, with the origin placed at newOffset along the frame
     * normal.
     */
    private Frame2 searchPlane(Document3 frameStore,
                               Point3 cameraPosition, Frame2 frame, double plane_stepSize,
                               double desired_resolution, boolean doAverage, boolean fixOffset,
                               int discriminatorThresh, double newOffset) {
        boolean verbose = AbstractLocalizer.getMode() == 0;
        double planeTestWidth = 0.5 * plane_stepSize;
        double planeTestHeight = 0.5 * desired_resolution;

        // collect the points that lie within the rectangle around the plane origin
        Counter counter = new Counter(0);
        // Scale-transformed coordinates are only used for the area test; the points returned by
        // filter keep their own coordinates.
        List<Point2> planePoints = filter((p, scale) -> {
            counter.increment();

            double vx = p.getX(), vy = p.getY(), vz = p.getZ();

            if (scale != null) {
                vx = TransformUtil.transformX(vx, vy, vz, 1, scale);
                vy = TransformUtil.transformY(vx, vy, vz, 1, scale);
                vz = TransformUtil.transformZ(vx, vy, vz, 1, scale);
            }
            double offsetU = frame.offsetU(vx, vy, vz), offsetV = frame
                    .offsetV(vx, vy, vz);
            if (Math.abs(offsetU) < planeTestWidth
                    && Math.abs(offsetV) < planeTestHeight)
                return true;

            return false;
        }, frameStore);

        // The counter counts points offered to the predicate, not accepted ones, so null is
        // returned only when no point was examined at all.
        if (counter.get() == 0) return null;

        // subdivide the rectangle into a grid of cells
        double subDivisionHeight = Math.min(planeTestWidth, planeTestHeight) / 5;
        int uCount = Math.max((int) (planeTestWidth / subDivisionHeight), 1);
        int vCount = Math.max((int) (planeTestHeight / subDivisionHeight), 1);
        int gridWidth = 2 * uCount + 1;
        int gridHeight = 2 * vCount + 1;
        double minU = -uCount * subDivisionHeight, minV = -vCount * subDivisionHeight;
        double[][] distances = new double[gridWidth][gridHeight];
        for (int i = 0; i < gridWidth; i++) {
            for (int j = 0; j < gridHeight; j++)
                distances[i][j] = Double.NEGATIVE_INFINITY;
        }
        Point2[][] points = new Point2[gridWidth][gridHeight];
        for (int i = 0; i < gridWidth; i++) {
            for (int j = 0; j < gridHeight; j++)
                points[i][j] = null;
        }

        // keep, for every cell, the point with the largest signed distance to the plane
        List<Vec3> distance_DEBUG = new ArrayList<>();
        double maxDistance = Double.NEGATIVE_INFINITY;
        Iterator<Point2> planePointsIt = planePoints.iterator();
        while (planePointsIt.hasNext()) {
            Point2 point = planePointsIt.next();
            double vx = point.getX(), vy = point.getY(), vz = point.getZ();

            double offsetU = frame.offsetU(vx, vy, vz), offsetV = frame
                    .offsetV(vx, vy, vz);
            double distance = frame.signedDistance(vx, vy, vz);
            distance_DEBUG.add(new Vec3(offsetU, offsetV, distance));
            // Casting truncates toward zero, so offsets just below minU give index 0 instead of
            // -1; the range check below drops points past the grid.
            int uIndex = (int) ((offsetU - minU) / subDivisionHeight);
            int vIndex = (int) ((offsetV - minV) / subDivisionHeight);

            if (uIndex >= 0 && uIndex < gridWidth && vIndex >= 0
                    && vIndex < gridHeight
                    && distance > distances[uIndex][vIndex]) {
                distances[uIndex][vIndex] = distance;
                points[uIndex][vIndex] = point;
            }
            if (Math.abs(offsetU) < 0.02 && Math.abs(offsetV) < 0.02
                    && distance > maxDistance) {
                // largest distance of the points near the plane origin
                maxDistance = distance;
            }
        }

        List<Point2> candidates = new ArrayList<>();
        for (int i = 0; i < gridWidth; i++) {
            for (int j = 0; j < gridHeight; j++) {
                if (points[i][j] != null) candidates.add(points[i][j]);
            }
        }
        // with enough points, estimate the normal from the selected cell points;
        // otherwise keep the normal of the given frame
        Ray3d normal = null;
        // Estimating the normal needs a plane through at least three cell points and at least
        // discriminatorThresh points in the area; otherwise the frame's normal is reused.
        if (!fixOffset && planePoints.size() >= discriminatorThresh
                && candidates.size() >= 3) {
            PlaneEstimate estimate = PlaneEstimate.fromPoints(candidates, 3,
                    true);
            if (estimate.normal != null) normal = new Ray3d(estimate.normal);
        } else {
            normal = new Ray3d(frame.getNormalVector());
        }
        // A failed estimate returns null instead of a frame.
        if (normal == null) return null;
        // Turns the normal to the same side as the frame's normal, so the sign of later signed
        // distances stays comparable.
        if (Geometry2.dot(normal, frame
                .getNormalVector()) < 0) {
            normal.negate();
        }

        Frame2 result = new Frame2();

        double d = newOffset;
        Point3 worldOrigin = frame.pointAt(0d, 0d, d);
        Point3 sphereCenter = Geometry2.projectOrigin(
                worldOrigin, normal, cameraPosition,
                normal);
        result.setOrigin((Tuple3d) sphereCenter);
        result.setNormal((Vector3Base) normal, true);

        // Axes form an orthonormal basis: x is made orthogonal to the normal from the frame's
        // axis, and y is normal cross x, both normalized.
        Ray3d xform = Geometry2.orthogonalAxis(frame.getAxis(),
                normal, false);
        xform.normalize();
        Ray3d yform = Geometry2
                .cross(normal, xform);
        yform.normalize();
        result.setAxes(xform, yform, false, false);

        // Only points within 0.005 of the new plane count toward the mean; if none do, the debug
        // message is logged and the origin from newOffset stays.
        if (doAverage) {
            // move the origin by the mean distance of the points lying close to the new plane
            double sum = 0d, dist;
            int count = 0;

            double distance_threshold = 0.005;

            double[] offsets = new double[planePoints.size()];
            int index1 = 0;
            Iterator<Point2> it = planePoints.iterator();
            while (it.hasNext()){
            	Point2 pt = it.next();
                double vx = pt.getX(), vy = pt.getY(), vz = pt.getZ();
                double offsetU = result.offsetU(vx, vy, vz), offsetV = result
                        .offsetV(vx, vy, vz);
                dist = result.signedDistance(vx, vy, vz);
                offsets[index1++] = dist;
                if (Math.abs(dist) < distance_threshold) {
                    sum += dist;
                    count++;
                }
            }
            if (count != 0) {
                sum /= count;
                Point3 newOrigin = Geometry2.projectOrigin(result.pointAt(
                        0d, 0d, sum), normal, cameraPosition,
                        normal);
                // A NaN coordinate from the projection is logged and the result keeps the origin
                // set before averaging.
                if (Double.isNaN(newOrigin.x) || Double.isNaN(newOrigin.y)
                        || Double.isNaN(newOrigin.z)) {
                    Log.LOG.error(keys[5]);
                    if (!verbose) return result;
                }
                result.setOrigin((Tuple3d) newOrigin);
                return result;
            }
            Log.LOG.debug(keys[6]);
            return result;
        }
        return result;
    }

    /**
     * Fits a frame from points inside the same rectangle as searchPlane. The origin lies at
     * newOffset, or at the mean signed distance when doAverage is set. The normal is the unit
     * vector toward the center returned by SphereFit, or the frame's own normal.
     */
    private Frame2 fitPlane(Document3 frameStore,
                            Point3 cameraPosition, Frame2 frame, double plane_stepSize,
                            double sample_interval, boolean doAverage, boolean fixOffset,
                            int discriminatorThresh, double newOffset) {
        Counter counter = new Counter(0);
        BiFunction<Point2, MapScale, Boolean> inArea = (p, scale) -> {
            counter.increment();

            double vx = p.getX(), vy = p.getY(), vz = p.getZ();

            if (scale != null) {
                vx = TransformUtil.transformX(vx, vy, vz, 1, scale);
                vy = TransformUtil.transformY(vx, vy, vz, 1, scale);
                vz = TransformUtil.transformZ(vx, vy, vz, 1, scale);
            }
            double offsetU = frame.offsetU(vx, vy, vz), offsetV = frame
                    .offsetV(vx, vy, vz);
            if (Math.abs(offsetU) < 0.5 * plane_stepSize
                    && Math.abs(offsetV) < 0.5 * sample_interval)
                return true;

            return false;
        };

        // The predicate counts every examined point, so a non-zero counter means filter(null,
        // frameStore) returns at least one point.
        List<Point2> filteredPoints = filter(inArea, frameStore);

        if (counter.get() == 0) return null;

        double offset = newOffset;

        if (doAverage) {
            // with too few points in the area, average over all points instead
            List<Point2> pt = filteredPoints.size() > discriminatorThresh
                    ? filteredPoints
                    : filter(null, frameStore);

            double sum = 0d, dist;
            Iterator<Point2> pt_it = pt.iterator();
            while (pt_it.hasNext()) {
                Point2 point = pt_it.next();
                dist = frame.signedDistance(point.getFloatX(), point
                        .getFloatY(), point.getFloatZ());
                sum += dist;
            }

            offset = sum / (double) pt.size();
        }

        Point3 ray_offset = frame.pointAt(0d, 0d,
                offset);
        Ray3d normal = null;
        int discriminator = filteredPoints.size();
        // Too few area points, or fixOffset, keeps the frame's normal.
        if (fixOffset || discriminator < discriminatorThresh) {
            normal = new Ray3d(frame.getNormalVector());
        }
        else {
            // At most twice the threshold points go into the sphere fit: with threshold 10 and 35
            // area points the first 20 are used.
            int length = Math.min(2 * discriminatorThresh, discriminator);
            List<org.jogamp.vecmath.Point3d> candPoints = new ArrayList<>();
            for (int p = 0; p < length; p++) {
                Point2 pt = filteredPoints.get(p);
                candPoints.add(pt.toPoint3d());
            }

            double[] sphereCenter = new double[3];
            SphereFit.computeFit(candPoints, null, new double[candPoints
                    .size()], sphereCenter, new double[4]);
            normal = new Ray3d(sphereCenter[0], sphereCenter[1],
                    sphereCenter[2]);
            normal.normalize();
        }

        // The normal is flipped to the frame normal's side before projecting, as in searchPlane.
        if (Geometry2.dot(normal, frame
                .getNormalVector()) < 0) {
            normal.negate();
        }
        Point3 result = Geometry2.projectOrigin(
                ray_offset, normal, cameraPosition,
                normal);

        // The new frame keeps the other properties of the given frame that withOriginAndNormal
        // carries over, with the projected origin and the chosen normal.
        Frame2 fit_result = frame.withOriginAndNormal(result, normal);

        return fit_result;
    }
}
