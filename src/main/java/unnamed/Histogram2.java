package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.DoubleStream;

/**
 * Histogram that sorts points into a fixed number of buckets by their fractional value and can render itself into
 * an image.
 */

public class Histogram2 {

    /**
     * By default we use 100 buckets.
     */
    private final static int DEFAULT_BUCKET_COUNT = 100;

    /**
     * The start of range. By default we start at 0.
     */
    private double minimum = 0.0D;

    /**
     * The range of the histogram. By default this is 1 but another range can be given on construction.
     */
    private double range = 1.0D;

    /**
     * The points we have to allow us to show the histogram.
     */
    private List<AppState> items;

    /**
     * Total amounts per bucket.
     */
    private long[] sums;

    /**
     * Total counts per bucket.
     */
    private long[] counts;

    /**
     * The number of buckets to have in the histogram.
     */
    private int bucketCount = DEFAULT_BUCKET_COUNT;

    /**
     * The grand total of the amounts of all the points counted.
     */
    private long total;

    /**
     * The number of items counted by this histogram.
     */
    private int count;

    /**
     * Cumulative sum.
     */
    private long cumulativeSum;

    /**
     * Cumulative count.
     */
    private long cumulativeCount;

    /**
     * The index of the bucket found by the percentile search.
     */
    private int percentileIndex;

    /**
     * XOR mask used to decode the text table.
     */
    private static final int[] MASK = {96, 82, 1, 18, 16, 47, 121};

    /**
     * Encoded texts used for messages and labels.
     */
    private static final String[] texts;

    static {
        String[] decoded = new String[5];
        int next = decode("", 26, 115, decoded, 0);
        decode("", 4, 106, decoded, next);
        texts = decoded;
    }

    /**
     * Decodes the length-prefixed, XOR-masked strings packed in the given data into the target array, starting at the
     * given index. Returns the index following the last decoded string.
     */
    private static int decode(String data, int firstLength, int key, String[] target, int index) {
        if (data.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
        int pos = 0;
        int chunkLength = firstLength;
        while (true) {
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ MASK[i % 7]));
                i++;
            } while (i < chars.length);
            target[index++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= data.length()) {
                return index;
            }
            chunkLength = data.charAt(pos);
            pos++;
        }
    }

    public double getMinimum() {
        return this.minimum;
    }

    @Deprecated
    public List<AppState> getItems() {
        return this.items;
    }

    public long[] getSums() {
        return this.sums;
    }

    public long[] getCounts() {
        return this.counts;
    }

    public int getBucketCount() {
        return this.bucketCount;
    }

    public boolean setBucketCount(int bucketCount) {
        if (bucketCount <= 0) {
            return false;
        }
        this.bucketCount = bucketCount;
        return true;
    }

    public long getTotal() {
        return this.total;
    }

    public int getCount() {
        return this.count;
    }

    public long getCumulativeSum() {
        return this.cumulativeSum;
    }

    public int getPercentileIndex() {
        return this.percentileIndex;
    }

    public float getPercentile() {
        return this.percentile;
    }

    public long getCumulativeCount() {
        return this.cumulativeCount;
    }

    /**
     * The percentile we computed.
     */
    private float percentile;

    /**
     * Construct a histogram for the points provided.
     */
    public Histogram2(int bucketCount, List<AppState> points) {
        if (bucketCount < 1) {
            Logging.LOG.error(texts[0] + bucketCount + texts[2]);
            bucketCount = 1;
        }
        this.bucketCount = bucketCount;
        this.items = points;
    }

    /**
     * Construct a histogram for the points provided using a specific range.
     */
    public Histogram2(int bucketCount, List<AppState> points, double range) {
        this(bucketCount, points);
        this.range = range;
    }

    /**
     * Fills the buckets from the elements of all items, using the given mapper to turn each element into a point.
     */
    public void accumulate(Mapper mapper) {
        // Initialize the buckets.
        this.sums = new long[this.bucketCount];
        this.counts = new long[this.bucketCount];
        // Compute the sum and count of points.
        AtomicLong sum = new AtomicLong(0L);
        AtomicInteger count = new AtomicInteger(0);
        if (mapper != null)
            for (AppState cartouche : this.items) {

                // Bind the mapper to use for this point.
                Mapper localMapper = cartouche.adaptFilter(mapper);

                // Walk all the elements and add their size into the appropriate bucket.
                cartouche.getTree().traverse(ColorMode.DEPTH_FIRST, car -> {
                    SamplePoint pt = localMapper.map(car);
                    if (pt != null && this.addToBucket(pt)) {
                        sum.addAndGet((long) car.getSize());
                        count.incrementAndGet();
                        return true;
                    }
                    return false;
                });
            }
        // Remember the final values for total and count.
        this.total = sum.get();
        this.count = count.get();
    }

    /**
     * Fills the buckets from a precomputed list of points.
     */
    public void accumulate(List<SamplePoint> points) {
        // Initialize the sums and counts.
        this.sums = new long[this.bucketCount];
        this.counts = new long[this.bucketCount];
        // Leave if there are no points.
        if (points == null) {
            return;
        }
        // Add all the points to appropriate buckets.
        this.total = 0;
        this.count = 0;
        for (SamplePoint pt : points) {
            if (this.addToBucket(pt)) {
                this.total += pt.tile.getSize();
                this.count++;
            }
        }
    }

    /**
     * Add a given point to the appropriate bucket based on its fraction of the range. Returns whether the point was
     * counted, which happens only when its fraction is above the minimum.
     */
    private boolean addToBucket(SamplePoint point) {
        // Get the values for the point.
        SpatialTile car = point.tile;
        double fraction = point.fraction;
        // Determine the bucket.
        if (fraction > this.minimum) {
            int i = Math.min(this.sums.length - 1, (int) (this.sums.length * fraction / this.range));
            this.sums[i] += car.getSize();
            this.counts[i]++;
            return true;
        } else
            return false;
    }

    /**
     * Find the specific bucket that corresponds to the target amount. This is used for the percentile computation.
     */
    public int findBucket(long amount) {
        // Start on the right.
        int b = this.sums.length - 1;
        this.cumulativeSum = 0;
        this.cumulativeCount = 0L;
        for (; b >= 0 && this.cumulativeSum + this.sums[b] < amount; b--) {
            this.cumulativeSum += this.sums[b];
            this.cumulativeCount += this.counts[b];
        }
        if (b == this.sums.length - 1) {
            // The last bucket alone reaches the amount: include it in the cumulative values.
            this.cumulativeSum += this.sums[b];
            this.cumulativeCount += this.counts[b];
            return b;
        }
        return b + 1;
    }

    /**
     * Find the percentile corresponding to the target amount. Here percentile is meant as the fractional point on the
     * distribution scale. It can take only discrete values.
     */
    public void computePercentile(long amount) {
        // Get the bucket.
        this.percentileIndex = this.findBucket(amount);
        // Compute the percentile value as a fraction.
        this.percentile = this.toFraction(this.percentileIndex);
    }

    /**
     * Return the percentile corresponding to a given bucket. Percentile is returned as a fraction between 0 and 1.
     */
    public float toFraction(int i) {
        return (float) i / (float) this.sums.length;
    }

    /**
     * Draws the histogram into the provided image as black bars on white, optionally marks the columns where the
     * cumulated sums from the left and from the right exceed the given thresholds in red, and adds grid lines with
     * labels.
     *
     * @param h       - image height
     * @param img     - image in which to render the histogram; replaced if it does not fit
     * @param bySums  - true to render the bucket sums, false to render the bucket counts
     * @param barSize - The width of a bar in pixels.
     * @param gamma   - not used.
     * @param filter1 - Threshold for the sum cumulated from the left; 0 or less to skip.
     * @param filter2 - Threshold for the sum cumulated from the right; 0 or less to skip.
     * @param log     - Whether to use a logarithmic scale.
     * @return the rendered image.
     */
    public BufferedImage renderHistogram(int h, BufferedImage img, boolean bySums, int barSize, double gamma,
                                         long filter1, long filter2, boolean log) {
        // Prepare the image for rendering.
        int w = this.bucketCount * barSize;
        if ((img == null) || (img.getType() != BufferedImage.TYPE_INT_BGR) || (img.getWidth() != w)
                || (img.getHeight() != h)) {
            img = new BufferedImage(w, h, BufferedImage.TYPE_INT_BGR);
        }
        // Determine which set to use based on the flag.
        double[] data = toDoubles(bySums ? this.sums : this.counts);
        // Switch to a logarithmic scale, using -1 for empty buckets.
        if (log) {
            double[] inputData = data;
            data = new double[data.length];
            for (int i = 0; i < data.length; i++) {
                if (inputData[i] != 0) {
                    data[i] = Math.log10(inputData[i]);
                } else {
                    data[i] = -1;
                }
            }
        }
        DoubleSummaryStatistics stats = DoubleStream.of(data).summaryStatistics();
        double max = stats.getMax();
        double min = 0;
        if (log) {
            min = bySums ? stats.getAverage() : -0.4;
        }
        // Start of the horizontal axis labels.
        double start = 0.0;
        // Background, bar and marker colors.
        int avgPixelValue = Color.WHITE.getRGB();
        int minPixelValue = Color.BLACK.getRGB();
        int maxPixelValue = Color.RED.getRGB();
        // Track each column and its height.
        for (int i = 0; i < w; i++) {
            // Access the bucket value and compute its height and color.
            double value = data[i / barSize];
            int columnPixel = (value > max) ? maxPixelValue : minPixelValue;
            int rowPixel;
            // Process each row for this column.
            for (int j = 0; j < h; j++) {
                rowPixel = (j < (value - min) * h / (max - min)) ? columnPixel : avgPixelValue;
                img.setRGB(i, h - j - 1, rowPixel);
            }
        }
        if (filter1 > 0) {
            // Scan from the left, accumulating sums, and mark the first column where the threshold is exceeded.
            int markRGB = Color.RED.getRGB();
            long sum = 0;
            int px = 0;
            while (px < w) {
                // Check the sum.
                if (px % barSize == 0) {
                    sum += this.sums[px / barSize];
                }
                if (sum > filter1) {
                    // Paint the whole column red.
                    for (int py = 0; py < h; py++) {
                        img.setRGB(px, py, markRGB);
                    }
                    break;
                } else {
                    // Process next column.
                    px++;
                }
            }
        }
        if (filter2 > 0) {
            // Same scan starting from the right side.
            int markRGB = Color.RED.getRGB();
            long sum = 0;
            int px = w - 1;
            while (px >= 0) {
                // Check the sum.
                if (px % barSize == barSize - 1) {
                    sum += this.sums[px / barSize];
                }
                if (sum > filter2) {
                    // Paint the whole column red.
                    for (int py = 0; py < h; py++) {
                        img.setRGB(px, py, markRGB);
                    }
                    break;
                } else {
                    // Process next column.
                    px--;
                }
            }
        }
        // Draw grid lines and labels on both axes.
        Graphics2D g2d = img.createGraphics();
        g2d.setColor(Color.GRAY);
        g2d.setFont(new Font(texts[4], Font.BOLD, 10));
        FontMetrics fm = g2d.getFontMetrics();
        // Decorate the vertical side first.
        double value;
        int y;
        int x;
        int dx = 5;
        int dy = 10;
        int n = 6;
        for (int i = 0; i < n; i++) {
            y = (int) (img.getHeight() * (1.0D - i / (double) (n - 1)));
            g2d.drawLine(0, y, dx + img.getWidth(), y);
            // Show coordinate value.
            if (i != 0) {
                y += fm.getHeight();
            } else {
                y += -dy;
            }
            value = min + (i / (double) (n - 1)) * (max - min);
            if (log) {
                value = Math.pow(10, value);
            }
            g2d.drawString(String.format(texts[1], value), dx, y);
        }
        // Decorate the horizontal side.
        int by = img.getHeight();
        for (int i = 0; i < n; i++) {
            value = start + (i / (double) (n - 1)) * (this.range - start);
            String text = String.format(texts[3], value);
            x = (int) (img.getWidth() * (i / (double) (n - 1)));
            g2d.drawLine(x, 0, x, by + img.getHeight());
            // Add value as text.
            if (i != 0) {
                x = x - fm.stringWidth(text);
            } else {
                x += dy;
            }
            g2d.drawString(text, x, by);
        }
        g2d.dispose();
        if (Settings4.get() == null) {
            Node3.report("");
        }
        return img;
    }

    /**
     * Converts an int array to a double array.
     */
    public static double[] toDoubles(int[] input) {
        double[] result = new double[input.length];
        for (int i = 0; i < input.length; i++) {
            result[i] = (double) (input[i]);
        }
        return result;
    }

    /**
     * Converts a long array to a double array.
     */
    public static double[] toDoubles(long[] input) {
        double[] result = new double[input.length];
        for (int i = 0; i < input.length; i++) {
            result[i] = (double) (input[i]);
        }
        return result;
    }
}
