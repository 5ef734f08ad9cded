package unnamed;

import annotations2.TypeUseMarker;
import geometry.MutablePoint2i;
import maps.HeightMap;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * A histogram of counts over equal-width bins, with helpers for finding ranges, peaks, etc.
 */
public class Histogram {

	private static final boolean verbose = false;
	private static final Color blackColor = Color.BLACK;
	private static final Color greenColor = Color.GREEN;
	private static final Stroke outlineStroke = new BasicStroke(1.0f);
    private int[] bins;		// The bin counters
	private double min, max;	// Minimum and maximum value
	private double binWidth;	// Effective bin width after construction
	private long total;			// Summary stats
	private int peak;

	private double weightedSum; // Points value*quantity
	private Object tag; // Some arbitrary object to associate with this histogram

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public int[] getBins() {
		return bins;
	}

	/**
	 * Return the effective minimum value.
	 * @return the effective minimum
	 */
	public double getMin() {
		return min;
	}

	/**
	 * Return the effective maximum value.
	 * @return the effective maximum
	 */
	public double getMax() {
		return max;
	}

	/**
	 * Return the bin width.
	 * @return the bin width
	 */
	public double getBinWidth() {
		return binWidth;
	}

	/**
	 * Return the peak number of values.<p>
	 * The peak is the largest number of values in any one bin.
	 * @return the peak number of values
	 */
	public int getPeak() {
		return peak;
	}

	/**
	 * Return the total number of values.
	 * @return the total number of values
	 */
	public long getTotal() {
		return total;
	}

	/**
	 * Return the number of bins.
	 * @return the number of bins
	 */
	public int getBinCount() {
		return bins != null ? bins.length : 0;
	}

	/**
	 * Return the number of values in a given bin.
	 * @param index	the bin index
	 * @return the number of values in the bin
	 */
	public int getBin(int index) {
		return bins != null && index >= 0 && index < bins.length ? bins[index] : 0;
	}
	/**
	 * Return the arithmetic mean of the collected values.
	 * @return the arithmetic mean.
	 */
	public double getMean() {
		return total == 0 ? 0 : weightedSum / total;
	}

	public Histogram() {
		clear();
	}

	public void clear() {
		bins = null;
		binWidth = min = max = 0;
		total = 0;
		peak = 0;
	}

	/**
	 * Create a new, empty histogram with a given number of bins, bin width, and minimum value.
	 * @param binCount	the number of bins
	 * @param binWidth	the bin width
	 * @param min		the minimum value
	 */
	public Histogram(int binCount, double binWidth, double min) {
		this.binWidth = binWidth;
		this.min = min;
		this.max = this.min + binWidth * binCount;
		total = 0;
		bins = new int[binCount];
		peak = Integer.MIN_VALUE;
	}

	/**
	 * Create a new histogram and copy contents from an existing histogram.<p>
	 * The new histogram will have the same number of bins as the existing, with
	 * same bin widths and starting bounds. However, the peak, total and mean will
	 * be recomputed.
	 * @param counts	the existing bin counts
	 * @param binWidth	the bin width of the existing histogram
	 * @param min		the minimum value of the existing histogram
	 */
	public Histogram(int[] counts, double binWidth, double min) {
        clear();
		this.binWidth = binWidth;		// Effective binwidth
		this.min = min;
		if (counts != null) {
			int binCount = counts.length;
			max = this.min + binWidth * binCount;
			peak = Integer.MIN_VALUE;

			bins = new int[binCount];
			total = 0;
			for (int i = 0; i < binCount; i++) {
				bins[i] = counts[i];
				if (bins[i] > peak)
					peak = bins[i];
				total += counts[i];
				weightedSum += counts[i] * (this.min + binWidth * i);
			}
		}
	}

	/**
	 * Create a new histogram and copy contents from an existing histogram.<p>
	 * Unlike other constructors, the histogram data copied from the source histogram,
	 * will not be recomputed.
	 * The new histogram will have the same number of bins as the existing, with
	 * same bin widths and starting bounds. Only the mean will be recomputed.
	 * @param counts	the bin counts of the source histogram
	 * @param min		the minimum value of the source histogram
	 * @param max		the maximum value of the source histogram
	 * @param binWidth	the bin width of the source histogram
	 * @param total		the total number of values of the source histogram
	 * @param peak		the peak number of values of the source histogram
	 */
	public Histogram(int[] counts, double min, double max, double binWidth, long total, int peak) {
		bins = counts;
		this.min = min;
		this.max = max;
		this.binWidth = binWidth;
		this.total = total;
		this.peak = peak;
		this.weightedSum = 0;
		for (int i = 0; bins != null && i < bins.length; i++)
			weightedSum += counts[i] * (min + binWidth * i);
	}

	/**
	 * Create a new Histogram from a color image.<p>
	 * Only points with a non-zero value in the height map are counted.
	 * @param heightMap			a heightmap which has a value for each point in the image
	 * @param image				the color image
	 * @param mapSize			the heightmap size in pixels for the image
	 */
	public Histogram(@TypeUseMarker HeightMap heightMap, BufferedImage image, int mapSize) {
		bins = new int[256];
		min = 0;
		max = 255;
		binWidth = 1;
		total = 0;
		peak = Integer.MIN_VALUE;

		if (heightMap == null)
			return;
		
		int halfSize = heightMap.getWidth();
		int mapSize2 = heightMap.getHeight();

		int imgWidth = image.getWidth();
		int imgHeight = image.getHeight();

		int r, g, b, color;

		for (int x = 0; x < halfSize; x++) {
			for (int y = 0; y < mapSize2; y++) {
				if (heightMap.getValue(x, y) == 0)
					continue;

				// Get the corresponding image pixel from point x, y
				MutablePoint2i imagePoint = PointMapper.gridCell(x, y, 0, halfSize, mapSize, imgWidth);

				Color col = new Color(image.getRGB(imagePoint.x, imagePoint.y));
				r = col.getRed();
				g = col.getGreen();
				b = col.getBlue();
				color = ImageUtil.toGray(r, g, b);
				if (color >= 256)
					color = 255;

				bins[color]++;
				if (bins[color] > peak)
					peak = bins[color];
				total++;
			}
		}
	}

	/**
	 * Create a new histogram from an array of doubles.<p>
	 * All values are assumed to be selected if no mask is present; otherwise values are counted if their
	 * corresponding mask byte is 1.<p>
	 * The constructor calculates the minimum and maximum values, and computes the bin width given
	 * the desired number of bins.
	 * @param array						the array of values
	 * @param mask	if non-null, only values whose mask byte is 1 will be selected.
	 * @param binCount				the desired number of bins
	 */
	public Histogram(double[] array, short[] mask, int binCount) {
		min = Double.POSITIVE_INFINITY;
		max = Double.NEGATIVE_INFINITY;
		peak = Integer.MIN_VALUE;
		total = 0;	// Only selected values will be counted
		bins = new int[binCount];

		int i;
		if (mask == null) {
			for (i = 0; i < array.length; i++) {
				if (array[i] < min)
					min = array[i];
				if (array[i] > max)
					max = array[i];
			}
		} else {

			for (i = 0; i < array.length; i++) {
				if (mask[i] == 1) {
					if (array[i] < min)
						min = array[i];
					if (array[i] > max)
						max = array[i];
				}
			}
		}
		binWidth = (max - min) / (binCount - 1);

		if (mask == null) {
			for (i = 0; i < array.length; i++) {
				addValue(array[i]);
			}
		} else {
			for (i = 0; i < array.length; i++) {
				if (mask[i] == 1) {
					addValue(array[i]);
				}
			}
		}
	}

	/**
	 * Create a new histogram from an array of doubles.<p>
	 * All values are assumed to be selected if no mask is present; otherwise values are counted if their
	 * corresponding mask byte is 1.<p>
	 * The constructor calculates the minimum and maximum values, and computes the number of bins given
	 * the desired bin width.
	 * @param array						the array of values
	 * @param mask	if non-null, only values whose mask byte is 1 will be selected.
	 * @param binWidth					the desired bin width
	 */
	public Histogram(double[] array, short[] mask, double binWidth) {
		this.binWidth = binWidth;
		min = Double.POSITIVE_INFINITY;
		max = Double.NEGATIVE_INFINITY;
		peak = Integer.MIN_VALUE;
		total = 0;	// Only selected values will be counted

		int i;
		if (mask == null) {
			for (i = 0; i < array.length; i++) {
				if (array[i] < min)
					min = array[i];
				if (array[i] > max)
					max = array[i];
			}
		} else {
			for (i = 0; i < array.length; i++) {
				if (mask[i] == 1) {
					if (array[i] < min)
						min = array[i];
					if (array[i] > max)
						max = array[i];
				}
			}
		}
		bins = new int[1 + (int) ((max - min) / binWidth)];
		if (mask == null) {
			for (i = 0; i < array.length; i++) {
				addValue(array[i]);
			}
		} else {
			for (i = 0; i < array.length; i++) {
				if (mask[i] == 1) {
					addValue(array[i]);
				}
			}
		}
	}

	/**
	 * Create a new histogram from an array of doubles.<p>
	 * All values are assumed to be selected if no mask is present; otherwise, values are counted if their
	 * corresponding mask byte is 1.<p>
	 * Values that fall outside the bins are ignored.
	 * @param array						the array of values
	 * @param mask	if non-null, only values whose mask byte is 1 will be selected.
	 * @param binCount				the desired number of bins
	 * @param binWidth					the desired bin width
	 * @param min						the lower bound of the first bin.
	 */
	public Histogram(double[] array, short[] mask, int binCount, double binWidth, double min) {
		this.binWidth = binWidth;
		this.min = min;
		this.max = this.min + binWidth * binCount;
		total = 0;	// Only selected values will be counted
		bins = new int[binCount];
		peak = Integer.MIN_VALUE;

		int i;
		if (mask == null) {
			for (i = 0; i < array.length; i++) {
				addValue(array[i]);
			}
		} else {
			for (i = 0; i < array.length; i++) {
				if (mask[i] == 1) {
					addValue(array[i]);
				}
			}
		}
	}

	/**
	 * Adds a value to the histogram.
	 * @param value the value to add.
	 * @return the bin index to which the value was added
	 */
	public int addValue(double value) {
		int index = (int) ((value - min) / binWidth);
		if (index >= 0 && index < bins.length) {
			bins[index]++;
			if (bins[index] > peak)
				peak = bins[index];
			if (value < min)
				min = value;
			if (value > max)
				max = value;
			total++;
			weightedSum += value;
		}
		return index;
	}

	/**
	 * Elements from the source histogram (bins array), are added into the
	 * destination histogram (this), at elements bins[start] to bins[start+count-1]
	 * @param start		the index in this histogram at which bins are inserted
	 * @param source	the source histogram containing the bins to be added
	 * @param srcStart	the index in source histogram of first bin to add
	 * @param count		the number of elements to add
	 */
	public void insertBins(int start, Histogram source, int srcStart, int count) {
		if (count != 0 && source != null && source.bins != null && source.bins.length != 0) {

			int[] dest = bins;
			int[] src = source.bins;
			int destSize = dest != null ? dest.length : 0;

			if (start < 0)
				start = 0;
			else if (start > destSize)
				start = destSize;

			int startSize = start;
			int endSize = destSize - startSize;

			bins = new int[destSize + count];    // Resize the destination histogram bins array

            for (int i = 0; i < startSize; i++)    // Copy the starting part
                bins[i] = dest[i];

            for (int i = 0; i < endSize; i++)    // Copy the ending part
                bins[bins.length - 1 - i] = dest[destSize - 1 - i];

			for (int i = 0; i < count; i++)    // Put in the contents of source
				bins[start + i] = src[srcStart + i];

			recomputeStats();
		}
	}

	/**
	 * Appends contents of source histogram to end of this histogram.
	 * @param source	the source histogram
	 */
	public void append(Histogram source) {
		insertBins(bins != null ? bins.length : 0, source, 0, source != null && source.bins != null ? source.bins.length : 0);
	}

	private void recomputeStats() {
		total = 0;
		weightedSum = 0;
		if (bins == null)
			return;
		max = min + binWidth * bins.length;
		peak = Integer.MIN_VALUE;
		for (int i = 0; i < bins.length; i++) {
			if (bins[i] > peak)
				peak = bins[i];
			total += bins[i];
			weightedSum += bins[i] * (min + binWidth * i);
		}
	}

	/**
	 * Find the bin index range for a given fraction of total counts.<p>
	 * The count values are summed from both ends, to find the required area,
	 * i.e. the indices that account for this fraction of counts in total.<p>
	 * @param bins			the bin values
	 * @param percentOfTotal    the fraction of total counts desired
	 * @param minBins           the minimum range in bins
	 * @return an integer array containing the first and last indices that account
	 * for the given fraction of total counts.
	 */
	public static int[] findRange(int[] bins, double percentOfTotal, int minBins) {
		int total = 0;
		for (int i = 0; i < bins.length; i++) {
			total += bins[i];
		}
		int startIndex = 0, endIndex = bins.length - 1;
		double desiredArea = percentOfTotal * total;

		int area = 0;
		for (int i = 0; i < bins.length; i++) {
			if (area + bins[i] < desiredArea) {
				area += bins[i];
				startIndex = i;
			} else
				break;
		}

		area = 0;
		for (int i = bins.length - 1; i >= 0; i--) {
			if (area + bins[i] < desiredArea) {
				area += bins[i];
				endIndex = i;
			} else
				break;
		}

		// Check that the range is at least min range wide
		if (endIndex - startIndex < minBins) {
			startIndex = endIndex - minBins;
			if (startIndex < 0) {
				startIndex = 0;
				endIndex = minBins;
			}
		}
		return new int[]{startIndex, endIndex};
	}

	/**
	 * A lookup table that stretches the levels from the first to the last index of
	 * {@link #findRange(int[], double, int)} over 0 to 255, for levels 0 to bins.length - 1.
	 * @param bins			the bin values
	 * @param percentOfTotal    the fraction of total counts cut at each end
	 * @param minBins           the minimum range in bins
	 * @return the new level of each level
	 */
	public static int[] buildLookup(int[] bins, double percentOfTotal, int minBins) {
		int[] range = findRange(bins, percentOfTotal, minBins);
		int low = range[0], high = range[1];
		int[] lookup = new int[bins.length];
		for (int i = 0; i < lookup.length; i++) {
			lookup[i] = high <= low ? i : Math.max(0, Math.min(255, (i - low) * 255 / (high - low)));
		}
		return lookup;
	}

	/**
	 * Return a histogram of counts for a colour image.
	 * @param image		the image to process
	 * @return a histogram as a 256 element array
	 */
	public static int[] colorHistogram(BufferedImage image) {
		int[] bins = new int[256];

		int r, g, b, color;
		for (int i = 0; i < image.getWidth(); i++) {
			for (int j = 0; j < image.getHeight(); j++) {

				Color col = new Color(image.getRGB(i, j));
				r = col.getRed();
				g = col.getGreen();
				b = col.getBlue();
				color = ImageUtil.toGray(r, g, b);
				if (color >= 256)
					color = 255;
				bins[color]++;
			}
		}
		return bins;
	}

	/**
	 * Make a histogram of an image region.
	 * @param image		source image which we will take samples from
	 * @param x			x-coordinate of the sample region
	 * @param y			y-coordinate of the sample region
	 * @param w			x-dimension width of the sample region
	 * @param h			y-dimension height of the sample region
	 * @return				an array representing the histogram, containing
	 * counts for each image value between 0..255
	 */
	public static int[] regionHistogram(BufferedImage image, int x, int y, int w, int h) {
		int[] bins = new int[256];

		int r, g, b, color;
		for (int i = x; i < x + w; i++) {
			if (i < 0 || i >= image.getWidth())
				continue;
			for (int j = y; j < y + h; j++) {
				if (j < 0 || j >= image.getHeight())
					continue;

				Color col = new Color(image.getRGB(i, j));
				r = col.getRed();
				g = col.getGreen();
				b = col.getBlue();
				color = ImageUtil.toGray(r, g, b);
				if (color >= 256)
					color = 255;
				bins[color]++;
			}
		}
		return bins;
	}

	/**
	 * Create a histogram of byte values.
	 * @param pixels		the pixels to process
	 * @param width		the width of the image
	 * @param height	the height of the image
	 * @param countZeros	true if zero values are counted as well
	 * @return	a 256 element array of counts
	 */
	public static int[] byteHistogram(byte[] pixels, int width, int height, boolean countZeros) {
		int[] bins = new int[256];
		for (int i = 0; i < width * height; i++) {
			int value = pixels[i] & 0xFF;
			if (value >= 256)
				value = 255;
			if (value != 0 || countZeros)
				bins[value]++;
		}
		return bins;
	}

	/**
	 * Create a histogram of a list of points which each have a color style.
	 * @param list		the list of values
	 * @return	a 256 element array of counts
	 */
	public static int[] colorListHistogram(List<Point2> list) {
		int[] bins = new int[256];
		for (Point2 pair : list) {
			Color color = new Color(pair.getStyle());
			int r = color.getRed();
			int g = color.getGreen();
			int b = color.getBlue();
			int index = ImageUtil.toGray(r, g, b);
			if (index >= 256)
				index = 255;
			bins[index]++;
		}
		return bins;
	}

	/**
	 * Create a histogram of a list of rgb color values stored in ints
	 * @param list		the list of values
	 * @return	a 256 element array of counts
	 */
	public static int[] rgbListHistogram(List<Integer> list) {
		int[] bins = new int[256];
		for (Integer value : list) {
			Color color = new Color(value);
			int r = color.getRed();
			int g = color.getGreen();
			int b = color.getBlue();
			int index = ImageUtil.toGray(r, g, b);
			if (index >= 256)
				index = 255;
			bins[index]++;
		}
		return bins;
	}

	/**
	 * Create a histogram of a list of integer values representing indices to a color palette.
	 * @param list		the list of values
	 * @return	a 256 element array of counts
	 */
	public static int[] indexListHistogram(List<Integer> list) {
		int[] bins = new int[256];
		for (Integer value : list) {
			if (value < 255)
				bins[value]++;
		}
		return bins;
	}

	private static final String[] labels;

	static {
		// Decode the field labels
		String[] decoded = new String[17];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\t';
		int pos = -1;
		int key = 37;
		boolean secondPart = false;
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 107;
						break;
					case 1:
						mask = 89;
						break;
					case 2:
						mask = 39;
						break;
					case 3:
						mask = 67;
						break;
					case 4:
						mask = 80;
						break;
					case 5:
						mask = 88;
						break;
					default:
						mask = 82;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
			} else if (!secondPart) {
				secondPart = true;
				key = 1;
				data = "";
				dataLength = data.length();
				chunkLength = '\u0012';
				pos = -1;
			} else {
				break;
			}
		}
		labels = decoded;
	}

	/**
	 * Create a histogram from a newline-separated list of labelled values.
	 * @param s	the parameter string
	 * @return the new histogram
	 */
	public static Histogram fromString(String s) {
		Histogram hist = new Histogram();
		hist.parseFields(s);
		return hist;
	}

	/**
	 * Parse fields. Called by {@link #fromString(String)}.
	 * @param s the parameter string.
	 */
	public void parseFields(String s) {
		binWidth = 0;
		min = 0;
		max = 0;
		total = 0;
		peak = 0;
		bins = null;
		weightedSum = 0;
		int amount=0;
		String binText = "";
		// Parse the lines of text
		String lines[] = s.split("\n");
		Object tag = null;
		for (int i = 0; i < lines.length; i++) {
			String[] fields = lines[i].split(labels[8]);

			String field1 = fields[0];
			String field2 = "";
			if (fields.length == 2)
				field2 = fields[1];
			if (field1.equals(labels[1]))
				min = Double.parseDouble(field2.trim());
			else if (field1.equals(labels[7]))
				max = Double.parseDouble(field2.trim());
			else if (field1.equals(labels[4]))
				weightedSum = Double.parseDouble(field2.trim());
			else if (field1.equals(labels[14]))
				total = Long.parseLong(field2.trim());
			else if (field1.equals(labels[0]))
				peak = Integer.parseInt(field2.trim());
			else if (field1.equals(labels[11]))
				binText = field2.trim();
			else if (field1.equals(labels[10]))
				amount = Integer.parseInt(field2.trim());
			else if (field1.equals(labels[6]))
				binWidth = Double.parseDouble(field2.trim());
		}

		// Read the bins
		if (amount > 0) {
			bins = new int[amount];
			if (!CollectionUtil.isEmpty(binText)) {
				String fields[] = binText.split("");
				for (int j = 0; j < fields.length; j++)
					bins[j] = Integer.parseInt(fields[j].trim());
			}
		}
	}

	/**
	 * Describe the histogram as a list of text lines.
	 * @return the description lines
	 */
	public List<String> describe() {
		int count = bins.length;
		List<String> description = new ArrayList<>();

		description.add(labels[9] + "" + count);
		description.add(labels[2] + min);
		description.add(labels[3] + "" + max);
		description.add(labels[16] + "" + binWidth);
		description.add(labels[13] + "" + total);
		description.add(labels[15] + weightedSum);
		description.add(labels[5] + "" + peak);

		StringBuilder fields = new StringBuilder();
		for (int i = 0; i < count; i++) {
			fields.append(bins[i]);
			if (i < count - 1)
				fields.append("");
		}
		description.add(labels[12] + fields);
		return description;
	}

	/**
	 * Find the bin nearest the middle of the histogram whose count exceeds
	 * the given minimum, searching both upwards and downwards from the middle.
	 *
	 * @param minCount the threshold minimum number of items in the bin
	 * @return the bin index closest to the middle
	 *
	 */
	public int findMedianBin(int minCount) {
		int bins, medianBin;
		int[] binData;

		bins = getBinCount();			// bin count
		medianBin = bins / 2;			// middle bin
		binData = getBins();			// the bins

		// Find the closest
		int farIndex, farDistance;
		int nearIndex, nearDistance;
		nearIndex = findNearestPeak(binData, medianBin, bins - 1, bins, medianBin, true, minCount);
		farIndex = findNearestPeak(binData, medianBin, 0, bins, medianBin, true, minCount);
		nearDistance = Math.abs(nearIndex - medianBin);
		farDistance = Math.abs(farIndex - medianBin);
		if (nearDistance < farDistance) {
			return nearIndex;
		} else {
			return farIndex;
		}
	}

	/**
	 * Find a peak near the center of a histogram.
	 * @param histogram the histogram to search
	 * @param center    the approximate center of the histogram, where we start checking
	 * @param delta     the length of the search, in bins
	 * @param bins      the size of the histogram
	 * @param minCount the threshold minimum value, e.g. how many values are
	 *                 necessary to identify a given peak.
	 *
	 * @return the peak bin index, where -1 indicates no peak found
	 */
	public static int findPeakIndex(int[] histogram, int center, int delta, int bins, int minCount) {
		// Check in a range around the center
		int response = -1;
		int start = Math.max(center - delta, 0);
		int end = Math.min(center + delta, bins - 1);
		for (int i = start; i <= end; i++) {
			if (histogram[i] > 0 && histogram[i] > minCount) {
				response = i;
				break;
			}
		}
		return response;
	}

	/**
	 * Find a valid maximum near a defined bin in a histogram.
	 * @param histogram    the histogram to search
	 * @param startIndex the bin to start at
	 * @param limit         the last bin to search: inclusive
	 * @param bins   size of the range in which we search
	 * @param bestIndex the initial best bin, or -1 for none
	 * @param stopAtGreater if we stop at the first count above minCount, or find the absolute maximum
	 * @param minCount the threshold minimum value, e.g. how many values are
	 *                 necessary to identify a given peak.
	 *
	 * @return the bin with the maximum value
	 */
	public static int findNearestPeak(int[] histogram, int startIndex, int limit, int bins, int bestIndex, boolean stopAtGreater, int minCount) {
		// Check in a range starting at center
		int maxIndex = bestIndex;
		int maxValue = (maxIndex != -1 ? histogram[bestIndex] : Integer.MIN_VALUE);
		int delta = startIndex > limit ? -1 : 1;
		for (int i = 0; i <= Math.abs(limit - startIndex); i++) {
			int index = startIndex + i * delta;
			if (index >= 0 && index < bins) {
				// Check this value
				if (histogram[index] > 0) {
					if (stopAtGreater && histogram[index] > minCount) {
						return index;
					} else if (histogram[index] > maxValue) {
						maxValue = histogram[index];
						maxIndex = index;
					}
				}
			}
		}
		return maxIndex;
	}

	/**
	 * Render the histogram as a chart and save it as a JPEG image.
	 */
	public void renderChart(double histMin, double histMax, int width, int height, String path, Color background, Color forground, boolean binned, Stroke stroke, @TypeUseMarker List<Integer> vertical) {
		float vScale;
		int maxCount;
		int[] xCoordinates;
		int[] yCoordinates;
		double axisScale, xScale;
		double xStart;
		double xCurrent, yCurrent;
		BufferedImage image;
		Graphics2D graphics;

		vScale = 0.8f;	// Scaling for vertical counts
		maxCount = 0;
		for (int i = 0; i < bins.length; i++)
			if (bins[i] > maxCount)
				maxCount = bins[i];

		int height2 = (int) (vScale * height);	// 80% of height

		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		graphics = image.createGraphics();
		graphics.setColor(background);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());

		// Draw any markers requested

		if (vertical != null) {
			graphics.setStroke(stroke);
			graphics.setColor(new Color(255 - forground.getRed(), 255 - forground.getGreen(), 255 - forground.getBlue()));
			for (Integer value : vertical) {
				graphics.drawLine(value, 0, value, height);
			}
		}

		xCoordinates = new int[bins.length + 2];
		yCoordinates = new int[xCoordinates.length];
		axisScale = histMax - histMin;
		xScale = width;
		xStart = (this.min - histMin) * xScale / axisScale;
		xCurrent = xStart;
		yCurrent = height - 1;
		xCoordinates[0] = (int) xCurrent;
		yCoordinates[0] = (int) (yCurrent);
		for (int i = 0; i < bins.length; i++) {
			xCurrent += xScale / axisScale;        // Advance one unit along the axis
			xCoordinates[i + 1] = (int) xCurrent;
			yCoordinates[i + 1] = height - 1 - (int) ((float) height2 * bins[i] / maxCount);
		}

		// Close off the ends
		xCoordinates[bins.length + 1] = (int) xCurrent;
		yCoordinates[bins.length + 1] = (int) (yCurrent);

		graphics.setColor(forground);
		if (!binned) {
			graphics.setStroke(stroke);
			for (int i = 0; i < xCoordinates.length - 1; i++)
				graphics.drawLine(xCoordinates[i], height, xCoordinates[i], yCoordinates[i]);
		} else
			graphics.fillPolygon(new Polygon(xCoordinates, yCoordinates, xCoordinates.length));
		graphics.dispose();
		ImageUtil.writeImage(image, path, ImageFormat.JPG);
	}

	/**
	 * Saves a histogram chart to a file.
	 *
	 * @param width  the width of the histogram image
	 * @param height the height of the histogram image
	 * @param path   the path to use for saving the file.
	 * @param vertical	x positions of vertical marker lines, or null
	 */
	public void saveMarkedChart(int width, int height, String path, @TypeUseMarker List<Integer> vertical) {
		renderChart(min, min + bins.length, width, height, path, blackColor, greenColor, false, outlineStroke, vertical);
	}

	public void saveChart(String path) {
		int width = bins.length;
		int height = width;
		renderChart(min, min + bins.length, width, height, path, blackColor, greenColor, false, outlineStroke, null);
	}

	/**
	 * Smooth the histogram by summing each bin with its neighbours.<p>
	 * Each bin of the result is the sum of the bins in a window of the given size
	 * around it. The result has the same number of bins as this histogram.
	 * @param factor	size of the summing window
	 * @return a new, smoothed histogram
	 */
	private Histogram downsample(int factor) {
		int amount = bins.length;
		int[] newBins = new int[amount];
		int newPeak = Integer.MIN_VALUE;
		int newBackground = 0;

		int offset = factor / 2;    // Starting offset

		for (int i = 0; i < amount; i++) {
			int count = 0;
			for (int j = 0; j < factor; j++) {
				int index = i + j - offset;
				if (index >= 0 && index < amount)
					count += bins[index];
			}
			newBins[i] = count;
			if (count > newPeak)
				newPeak = count;
			newBackground += count;
		}
		return new Histogram(newBins, this.min, this.max, this.binWidth, newBackground, newPeak);
	}

	/**
	 * Find maxima within a histogram.<p>
	 * The histogram is first smoothed with {@link #downsample(int)}. Every non-empty bin that is a
	 * local maximum of the smoothed counts is a candidate. Candidates are then visited from the
	 * largest smoothed count down, and each remaining one clears the candidates within step / 2 bins of it.
	 * @param step		size of the smoothing window, also used for the suppression range
	 * @param useMask	true to first drop candidates whose smoothed count is at most
	 *                  maskThreshold times the smoothed peak
	 * @param maskThreshold	fraction of the smoothed peak used when dropping small candidates
	 * @return a histogram holding the smoothed counts of the remaining maxima, and zero elsewhere
	 */
	public Histogram extractPeaks(int step, boolean useMask, double maskThreshold) {
		Histogram workHist = downsample(step);
		int[] workBins = workHist.getBins();
		int workPeak = workHist.getPeak();
		int range = step / 2;

		int newPeak = Integer.MIN_VALUE;
		int newBackground = 0;

		int[] maxima = new int[bins.length];    // Temporary array for holding maxima counts
		boolean[] flags = new boolean[bins.length];
		for (int i = 0; i < bins.length; i++) {

			if (bins[i] > 0) {
				// Check boundaries
				boolean isMaxAt = false;
				if (i == 0) {
					if (workBins[1] <= workBins[0])
						isMaxAt = true;
				} else if (i == bins.length - 1) {
					if (workBins[i - 1] < workBins[i])
						isMaxAt = true;
				} else if (workBins[i - 1] <= workBins[i] && workBins[i + 1] <= workBins[i])
					isMaxAt = true;

				if (isMaxAt) {
					maxima[i] = workBins[i];
					flags[i] = true;

					if (maxima[i] > newPeak)
						newPeak = maxima[i];
					newBackground++;
				}
			}
		}

		if (useMask) {    // Drop small maxima
			int thresholCount = (int) (maskThreshold * workPeak);

			for (int i = 0; i < maxima.length; i++) {
				if (flags[i] && workBins[i] <= thresholCount) {
					maxima[i] = 0;    // Set to background level
					flags[i] = false;
				}
			}
		}

		// Sort the maxima in order of descending value
		List<Integer> peakBins = new ArrayList<>();
		List<Integer> peakIndices = new ArrayList<>();
		for (int i = 0; i < maxima.length; i++) {
			if (flags[i]) {
				int peakValue = maxima[i];
				int insertPos = -1;

				// Insert before the first smaller value
				int index = 0;
				for (int bin : peakBins) {
					if (peakValue > bin) {
						insertPos = index;
						break;
					}
					index++;
				}
				if (insertPos == -1) {
					peakBins.add(peakValue);
					peakIndices.add(i);
				} else {
					peakBins.add(insertPos, peakValue);
					peakIndices.add(insertPos, i);
				}

			}
		}

		// Starting with the greatest peak, clear the neighbours of each surviving peak,
		// unless a neighbour has already been kept as a peak itself.
		boolean[] kept = new boolean[bins.length];
		for (int index = 0; index < peakIndices.size(); index++) {
			int peakIndex = peakIndices.get(index);

			for (int offset = -range; offset <= range; offset++) {
				if (offset != 0) {
					int indexi = peakIndex + offset;
					if (indexi >= 0 && indexi < maxima.length && !kept[indexi])
						flags[indexi] = false;
				}
			}
			if (flags[peakIndex])
				kept[peakIndex] = true;
		}

		int[] pruned = new int[bins.length];
		int maxPeak = Integer.MIN_VALUE;
		int maxBackground = 0;
		for (int i = 0; i < maxima.length; i++) {
			int value = flags[i] ? maxima[i] : 0;
			pruned[i] = value;
			maxBackground += value;
			if (value > maxPeak)
				maxPeak = value;
		}

		return new Histogram(pruned, this.min, this.max, this.binWidth, maxBackground, maxPeak);
	}
}
