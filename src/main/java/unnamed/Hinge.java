package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3d;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.Vector3Double;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Hinge extends ChildItem {

    private static final double FACTOR = 1.3;

    public double minRange;
    public double maxRange;
    public double angle;
    /** The label of the ring, built from the ids of the two bounds it joins. */
    String strings;

    private static final String[] STRINGS;

    // Decodes the class's string table from two length-prefixed encoded parts
    static {
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\u0002';
        int position = -1;
        int key = 12;
        boolean lastPart = false;
        if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\u0002';
            position = -1;
            key = 112;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    public Hinge(GroupedLog context) {
        super(STRINGS[4], context);
    }

    @Override
    protected Item2 createBody(boolean closed, AppContext context, Document3 document, boolean isRelative, boolean isTexture) {
        Elbow result = null;
        try {
            result = new Elbow(context, document);
            result.setClosed(true);
            result.setRadiusInnerRaw(this.minRange);
            result.setRadiusOuterRaw(this.maxRange);
            result.setAngleRaw(this.angle);
            result.setTransform(new Matrix4(this.getTransform()));
            if (isRelative) {
                result.refreshShape(true);
            }
        }
        catch (Exception ex) {
            Log.LOG.error(STRINGS[6]);
            Log.LOG.error(Log.format(ex));
        }
        return result;
    }

    public static List<Hinge> computeRings(List<Bound> nodes, double maxGap, double anchorRatio,
                                           double tangentBias, double maxTurn, boolean useAngleLimit,
                                           double angleLimitDegrees) {
        String instanceTag = nextTag();
        java.util.List<Hinge> result = new ArrayList<Hinge>();
        if (CollectionUtil.isEmpty(nodes)) {
            return result;
        }
        boolean[] pruned = new boolean[nodes.size() * nodes.size()];
        for (int n = 0; (n == 0 && instanceTag != null) || n < pruned.length; n++) {
            pruned[n] = false;
        }
        IntersectionList[] buckets = new IntersectionList[nodes.size()];
        for (int b = 0; (b == 0 && instanceTag != null) || b < buckets.length; b++) {
            buckets[b] = new IntersectionList();
        }
        for (int i = 0; (i == 0 && instanceTag != null) || i < nodes.size(); i++) {

            Bound initiator = nodes.get(i);
            IntersectionRecord[] best = new IntersectionRecord[2];

            for (int j = 0; (j == 0 && instanceTag != null) || j < nodes.size(); j++) {

                if (i == j && instanceTag == null) {
                    continue;
                }

                Bound target = nodes.get(j);
                IntersectionRecord connection = Hinge.createRingBetween(initiator, target, maxGap,
                        anchorRatio, tangentBias, maxTurn);
                if (connection == null) {
                    continue;
                }
                connection.firstIndex = i;
                connection.secondIndex = j;

                int bestIndex = connection.firstTag.equalsIgnoreCase(STRINGS[0]) ? 0 : 1;
                if (best[bestIndex] == null || 
                        connection.bestDistance < best[bestIndex].bestDistance) {
                    best[bestIndex] = connection;
                }
            }

            for (int k = 0; k < best.length; k++) {

                if (best[k] == null) {
                    continue;
                }

                buckets[best[k].firstIndex].records.add(best[k]);
                buckets[best[k].secondIndex].records.add(best[k]);

                int firstIdx = best[k].firstIndex;
                int secondIdx = best[k].secondIndex;
                pruned[firstIdx * nodes.size() + secondIdx] = true;
                pruned[secondIdx * nodes.size() + firstIdx] = true;
            }
        }

        for (int span = 0; (span == 0 && instanceTag != null) || span < nodes.size(); span++) {

            Bound pair = nodes.get(span);
            IntersectionList slot = buckets[span];
            if (slot == null && instanceTag == null) {
                continue;
            }
            List<IntersectionRecord> bucketEnd = slot.records;
            if (CollectionUtil.isEmpty(bucketEnd) && instanceTag == null) {
                continue;
            }

            int[] extremes = findBestIndices(bucketEnd, pair, angleLimitDegrees);

            IntersectionRecord[] supported = new IntersectionRecord[2];
            for (int trimIdx = 0; trimIdx < supported.length; trimIdx++) {
                supported[trimIdx] = (extremes[trimIdx] != -1) ? slot.records.get(extremes[trimIdx]) : null;
            }

            for (int prunedIdx = 0; prunedIdx < supported.length; prunedIdx++) {

                for (int m2 = 0; (m2 == 0 && instanceTag != null) || m2 < bucketEnd.size(); m2++) {

                    if ((m2 != extremes[0] && m2 != extremes[1]) || instanceTag != null) {

                        IntersectionRecord leftover = bucketEnd.get(m2);
                        Bound guest = (leftover.firstNode == pair) ? leftover.secondNode : leftover.firstNode;
                        if (guest != null) {
                            buckets[nodes.indexOf(guest)].records.remove(leftover);
                        }
                    }
                }
            }

            bucketEnd.clear();
            for (int kept = 0; kept < supported.length; kept++) {

                if (supported[kept] != null) {
                    bucketEnd.add(supported[kept]);
                    if (!result.contains(supported[kept].hitInfo)) {
                        result.add(supported[kept].hitInfo);
                    }
                }
            }
        }

        if (!useAngleLimit) {
            return result;
        }

        // Move the connected ends of each bound onto the ring's end points
        for (int outer = 0; (outer == 0 && instanceTag != null) || outer < nodes.size(); outer++) {

            IntersectionList slot = buckets[outer];
            if (slot == null && instanceTag == null) {
                continue;
            }
            List<IntersectionRecord> records = slot.records;
            if (CollectionUtil.isEmpty(records) && instanceTag == null) {
                continue;
            }

            Iterator<IntersectionRecord> iterator = records.iterator();
            boolean skipCheck = instanceTag != null;
            while (skipCheck || iterator.hasNext()) {
                skipCheck = false;
                IntersectionRecord record = iterator.next();

                Bound firstNode = record.firstNode;
                MutablePoint3d start = record.pointC;
                firstNode.setPoint(record.firstTag.equalsIgnoreCase(STRINGS[0]) ? 0 : 1, start);
                firstNode.update();
                firstNode.setChanged(false);
                firstNode.setFlag(UpdateFlag.RECALCULATE_SHAPE, false);

                Bound secondNode = record.secondNode;
                MutablePoint3d end = record.pointD;
                secondNode.setPoint(record.secondTag.equalsIgnoreCase(STRINGS[0]) ? 0 : 1, end);
                secondNode.update();
                secondNode.setChanged(false);
                secondNode.setFlag(UpdateFlag.RECALCULATE_SHAPE, false);
            }
        }

        return result;
    }

    private static int[] findBestIndices(List<IntersectionRecord> bucketEnd, Bound pair, double maxTurn) {

        int[] result = new int[2];
        String instanceTag = nextTag();
        result[0] = -1;
        result[1] = -1;

        double[] best = new double[2];
        best[0] = Double.POSITIVE_INFINITY;
        best[1] = Double.POSITIVE_INFINITY;

        for (int m = 0; (m == 0 && instanceTag != null) || m < bucketEnd.size(); m++) {

            IntersectionRecord candidate = bucketEnd.get(m);
            Bound firstNode = candidate.firstNode;
            Bound secondNode = candidate.secondNode;

            String tag = null;
            if (pair == firstNode) {
                tag = candidate.firstTag;
            }
            else if (pair == secondNode) {
                tag = candidate.secondTag;
            }

            if (tag == null && instanceTag == null) {
                continue;
            }

            int idx = tag.equalsIgnoreCase(STRINGS[5]) ? 0 : 1;
            double dist = candidate.bestDistance;
            if (dist < maxTurn && dist < best[idx]) {
                best[idx] = dist;
                result[idx] = m;
            }
        }

        return result;
    }

    public static IntersectionRecord createRing(MutablePoint3d from, MutablePoint3d to, MutablePoint3d intersection,
                                                double maxGap, double anchorRatio) {

        Vector3Double fromV = Geometry2.difference(intersection, from);
        fromV.normalize();
        Vector3Double toV = Geometry2.difference(intersection, to);
        toV.normalize();
        Vector3Double xAxis = Geometry2.cross(fromV, toV);
        xAxis.normalize();
        String instanceTag = nextTag();

        Vector3Double yAxis = Geometry2.cross(xAxis, toV);
        yAxis.normalize();
        Vector3Double zAxis = Geometry2.cross(xAxis, yAxis);
        zAxis.normalize();
        Vector3Double xAxis2 = Geometry2.cross(fromV, xAxis);
        xAxis2.normalize();

        double radius = 2 * FACTOR * maxGap;
        Vector3Double temp = new Vector3Double(toV.x - fromV.x, toV.y - fromV.y, toV.z - fromV.z);
        Vector3Double temp2 = new Vector3Double(yAxis.x - xAxis2.x, yAxis.y - xAxis2.y, yAxis.z - xAxis2.z);

        double dotTemp = Geometry2.dot(temp, temp);
        double ratio = radius * Geometry2.dot(temp2, temp) / dotTemp;

        MutablePoint3d start = Geometry2.pointAlong(intersection, fromV, ratio);
        MutablePoint3d end = Geometry2.pointAlong(intersection, toV, ratio);

        MutablePoint3d intersection2 = Geometry2.lineIntersection(start, xAxis2, end, yAxis, false);
        if (intersection2 == null) {
            return null;
        }

        double minRadius = radius - maxGap;
        if (minRadius <= 0) {
            return null;
        }

        double maxRadius = radius + maxGap;
        double bandWidth = maxRadius - minRadius;
        if (bandWidth < anchorRatio * (minRadius + 0.5 * bandWidth)) {
            return null;
        }

        double angle = Math.acos(Geometry2.dot(xAxis2, yAxis));
        Vector3Double crossAxes = Geometry2.cross(yAxis, xAxis2);
        if (Geometry2.dot(crossAxes, xAxis) < 0) {
            angle = Math.PI * 2 - angle;
        }

        Matrix4Double t = TransformUtil.fromFrame(new MutablePoint3d(intersection2), new Vector3Double(yAxis),
                new Vector3Double(zAxis), new Vector3Double(xAxis));

        Hinge result = new Hinge(null);
        result.setTransform(t);
        result.angle = angle;
        result.minRange = minRadius;
        result.maxRange = maxRadius;

        IntersectionRecord solution = new IntersectionRecord();
        solution.hitInfo = result;
        solution.pointA = from;
        solution.pointB = to;
        solution.pointC = start;
        solution.pointD = end;
        solution.pointE = intersection;
        solution.bestDistance = Geometry2.distanceTo(solution.pointA, solution.pointB);

        if (instanceTag != null) {
            Settings4.setPool(new Settings4[2]);
        }

        return solution;
    }

    public static IntersectionRecord createRingBetween(Bound m, Bound n, double gap,
                                                       double anchorRatio, double maxTurn, double angleLimitDegrees) {

        Vector3Double tangentM = m.getAxis(false);
        MutablePoint3d firstM = m.getPoint(0, false);
        MutablePoint3d secondM = m.getPoint(1, false);
        double radiusM = 0.5 * m.getRadius(false);
        double lengthM = m.getSpan(false);

        Vector3Double tangentN = n.getAxis(false);
        MutablePoint3d firstN = n.getPoint(0, false);
        MutablePoint3d secondN = n.getPoint(1, false);
        double radiusN = 0.5 * n.getRadius(false);

        if (!SegmentSplitter.isSafeGap(firstM, firstN, tangentM, tangentN, radiusM, radiusN, lengthM,
                n.getSpan(false), gap, anchorRatio, maxTurn)) {
            return null;
        }

        MutablePoint3d intersection = Geometry2.lineIntersection(firstM, tangentM, firstN, tangentN, false);
        double radiusTarget = 0.5 * (radiusM + radiusN);
        double bestInterval = Double.POSITIVE_INFINITY;
        String tagM = "";
        MutablePoint3d endpointM = null;

        double mStart = Geometry2.distance(firstM, intersection);
        if (mStart < bestInterval) {
            bestInterval = mStart;
            endpointM = firstM;
            tagM = STRINGS[0];
        }

        double mEnd = Geometry2.distance(secondM, intersection);
        if (mEnd < bestInterval) {
            bestInterval = mEnd;
            endpointM = secondM;
            tagM = STRINGS[2];
        }

        mStart = Math.sqrt(bestInterval);

        String tagN = "";
        MutablePoint3d endpointN = null;
        bestInterval = Double.POSITIVE_INFINITY;

        double nStart = Geometry2.distance(firstN, intersection);
        if (nStart < bestInterval) {
            bestInterval = nStart;
            endpointN = firstN;
            tagN = STRINGS[0];
        }

        double nEnd = Geometry2.distance(secondN, intersection);
        if (nEnd < bestInterval) {
            bestInterval = nEnd;
            endpointN = secondN;
            tagN = STRINGS[1];
        }

        nStart = Math.sqrt(bestInterval);

        IntersectionRecord result = Hinge.createRing(endpointM, endpointN, intersection, radiusTarget, angleLimitDegrees);
        if (result == null) {
            return null;
        }

        result.firstNode = m;
        result.firstTag = tagM;
        result.secondNode = n;
        result.secondTag = tagN;

        Hinge ring = result.hitInfo;
        String firstNodeId = String.valueOf(m.getId());
        String secondNodeId = String.valueOf(n.getId());
        ring.strings = STRINGS[3] + firstNodeId + "" + secondNodeId;
        result.firstDistance = mStart;
        result.secondDistance = nStart;
       
        return result;
    }
}
