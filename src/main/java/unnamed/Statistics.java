/*
 * Computes averages and spreads over lists and arrays. In weightedMean, stdDev and
 * accumulateMatching, a short weight of exactly 1 includes an element, any other value excludes
 * it, and a null weights array includes everything. accumulateMatching averages up to three
 * components that an extractor from CollectionUtil pulls out of arbitrary items, and bounds wraps
 * that average in a point.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.util.Iterator;
import java.util.List;
import java.util.function.BiPredicate;

public class Statistics {

    /**
     * Message logged for each item whose extraction throws in accumulateMatching.
     */
    private static final String errorMessage;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 64;
                    break;
                case 4:
                    key = 26;
                    break;
                case 5:
                    key = 48;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (16 ^ key));
        } while (++i < chars.length);
        errorMessage = new String(chars).intern();
    }

    /**
     * Averages only the elements whose weight is exactly 1, or all elements when weights is null.
     * If none qualify, count stays 0 and 0/0 gives NaN.
     */
    private static double weightedMean(double[] values, short[] weights) {
        double sum = 0.0;
        int count = 0;

        if (weights == null) {

            for (int i=0; i<values.length; i++) {
                sum += values[i];
                count++;
            }

        } else { // weighted:

            for (int i=0; i<values.length; i++) {

                if (weights[i]==1) {
                    sum += values[i];
                    count++;
                }
            }
        }

        return sum/count;
    }

    /**
     * Adds the components, then normalizes, so the result is the direction of the sum, not its
     * magnitude.
     */
    public static Vector3Double sumVectors(List<Vector3Double> vectors) {
        if (CollectionUtil.isNullOrEmpty(vectors)) {
            return null;
        }

        Vector3Double result = new Vector3Double();

        for (Vector3Double vector : vectors) {
            result.x += vector.x;
            result.y += vector.y;
            result.z += vector.z;
        }

        result.normalize();

        return result;
    }

    /**
     * Leaves results unchanged and returns false when there are no items or no extractor exists.
     * Otherwise it zeroes results, and each included item for which the extractor returns true
     * adds its components and counts once. Finally it divides by that count: items (1,2,3) and
     * (3,4,5) give (2,3,4).
     */
    public static boolean accumulateMatching(List<?> items, short[] weights, double[] results) {

        if (CollectionUtil.isNullOrEmpty(items)) {
            return false;
        }

        BiPredicate<Object, double[]> extractFunction = CollectionUtil.extractorFor(items);

        if (extractFunction==null) {
            return false;
        }

        for (int i = 0; i<results.length; i++) {
            results[i] = 0.0;
        }

        int count = 0;

        Iterator<?> iter = items.iterator();

        // One buffer serves every item and is not cleared between items.
        double[] buffer = new double[3];

        for (int j = 0; j<items.size(); j++) {
            try {

                if (weights==null || weights[j]==1) {
                    if (extractFunction.test(items.get(j), buffer)) {
                        // Only the first min(results.length, 3) components are summed.
                        for (int k = 0; k<results.length && k<buffer.length; k++) {
                            results[k] += buffer[k];
                        }
                        count++;
                    }
                }

            } catch (Exception e) {
                // A throwing item is logged and skipped, and the loop goes on with the next item.
                Log.LOG.error(errorMessage);
                Log.LOG.error(Log.stackTraceOf(e));
            }
        }

        if (count==0) {
            return false;
        }

        // div:
        for (int i = 0; i<results.length; i++) {
            results[i] /= count;
        }

        return true;
    }

    /**
     * Despite the name, returns the mean point of the extracted values, or null when nothing
     * matched.
     */
    public static MutablePoint3d bounds(List<?> items, short[] weights) {
        double[] sum = new double[3];

        if (!accumulateMatching(items, weights, sum)) {
            return null;
        }

        return new MutablePoint3d(sum);
    }

    public static MutablePoint3d bounds(List<?> items) {
        return bounds(items, null);
    }

    public static double stdDev(double[] values) {
        return stdDev(values, null);
    }

    /**
     * Returns the standard deviation of the list via stdDev, not its mean. Unboxing a null element
     * throws.
     */
    public static double mean(List<Double> values) {
        double[] doubles = new double[values.size()];
        for (int i = 0; i<doubles.length; i++) {
            doubles[i] = values.get(i);
        }
        return stdDev(doubles);
    }

    /**
     * Population standard deviation (divided by count, not count - 1) over the elements the
     * weights select. For example, {2,4,4,4,5,5,7,9} has mean 5, squared deviations summing to 32,
     * and 32/8 = 4, giving 2. Null or empty input returns 0.
     */
    public static double stdDev(double[] values, short[] weights) {

        if (values==null || values.length==0) {
            return 0.0;
        }

        int count = 0;

        double weightedMean = weightedMean(values, weights);

        double vSum = 0.0;

        for (int i=0; i<values.length; i++) {

            if (weights==null || weights[i]==1) {
                vSum += (values[i] - weightedMean)*(values[i] - weightedMean);
                count++;
            }
        }

        // sqrt(vSum/count)
        return Math.sqrt(vSum/count);
    }
}
