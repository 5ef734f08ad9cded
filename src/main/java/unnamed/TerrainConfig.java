/*
 * Holds a named group of numeric settings, seeded with class defaults by the constructor, and
 * converts them to and from text. appendLines writes one labelled line per setting. appendSummary
 * writes all values as one unseparated string, and parseFields reads the same values, in that
 * order, from an array of tokens and returns the position after them. The extent is optional; it
 * is written with x negated and z before y, and parseFields reverses both so that a round trip
 * restores it. The label table and the default arrays are built once, in the static initializer.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.util.List;

class TerrainConfig {

    private double threshold;
    private MutablePoint3d offset;
    /**
     * Only indices 0 and 1 are read or written, so any array stored here needs at least two
     * elements.
     */
    private double[] ratios;
    private int depth;
    private int limit;
    /**
     * Like ratios, this needs at least two elements; only the first two are used.
     */
    private int[] sizes;
    private String name;
    private Vector3Double extent;
    private int mode;
    private int count;
    private int height;
    private static final double DEFAULT_THRESHOLD = 0.1;
    private static final double[] DEFAULT_RATIOS;
    private static final int DEFAULT_COUNT = 10;
    private static final int[] DEFAULT_SIZES;
    private static final int DEFAULT_MODE = 1;
    private static final int DEFAULT_DEPTH = 5;
    private static final int DEFAULT_LIMIT = 200;
    private static final int DEFAULT_HEIGHT = 100;
    /**
     * Filled by the static initializer with twelve entries, matching indices 0 to 11 in
     * appendLines.
     */
    private static final String[] labels;

    final double getThreshold() {
        return threshold;
    }

    final double[] getRatios() {
        return ratios;
    }

    final int getMode() {
        return mode;
    }

    final int getLimit() {
        return limit;
    }

    private MutablePoint3d getOffset() {
        return offset;
    }

    final int getCount() {
        return count;
    }

    final int[] getSizes() {
        return sizes;
    }

    final int getDepth() {
        return depth;
    }

    final int getHeight() {
        return height;
    }

    final String getName() {
        return name;
    }

    final Vector3Double getExtent() {
        return extent;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public void setRatios(double[] ratios) {
        this.ratios = ratios;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(MutablePoint3d offset) {
        this.offset = offset;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSizes(int[] sizes) {
        this.sizes = sizes;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExtent(Vector3Double extent) {
        this.extent = extent;
    }

    /**
     * Ratios and sizes receive the shared default arrays themselves, so every instance built here
     * holds the same two arrays until a setter or parseFields replaces them. Writing into the
     * array returned by getRatios therefore alters the defaults for all such instances. The extent
     * starts null, so no extent output appears until setExtent or parseFields supplies one.
     */
    public TerrainConfig(String name) {
        this.setThreshold(DEFAULT_THRESHOLD);
        this.setCount(DEFAULT_COUNT);
        this.setRatios(DEFAULT_RATIOS);
        this.setSizes(DEFAULT_SIZES);
        this.setMode(DEFAULT_MODE);
        this.setDepth(DEFAULT_DEPTH);
        this.setLimit(DEFAULT_LIMIT);
        this.setHeight(DEFAULT_HEIGHT);
        this.setOffset((MutablePoint3d) null);
        this.setExtent((Vector3Double) null);
        this.setName(name);
    }

    /**
     *  Appends the settings as labelled lines.
     */
    public void appendLines(List<String> list) {
        // A label with no value opens the block, and labels[10] closes it at the end.
        list.add(labels[2]);

        String nameAsString = (name != null) ? name : "";
        list.add(labels[7] + nameAsString);

        String thresholdAsString = String.valueOf(threshold);
        list.add(labels[3] + thresholdAsString);

        // Throws NullPointerException if ratios is null, or ArrayIndexOutOfBoundsException if it
        // has fewer than two entries; the same holds for sizes below.
        String ratio0AsString = String.valueOf(ratios[0]);
        String ratio1AsString = String.valueOf(ratios[1]);
        list.add(labels[0] + ratio0AsString + " " + ratio1AsString);

        String modeAsString = String.valueOf(mode);
        list.add(labels[8] + modeAsString);

        String limitAsString = String.valueOf(limit);
        list.add(labels[5] + limitAsString);

        if (extent != null) {
            // Example: an extent of (2, 3, 4) produces the label followed by "-2.0 4.0 3.0".
            String xAsString = String.valueOf(-extent.x);
            String yAsString = String.valueOf(extent.y);
            String zAsString = String.valueOf(extent.z);
            list.add(labels[11] + xAsString + " " + zAsString + " "
                + yAsString);
        }

        String countAsString = String.valueOf(count);
        list.add(labels[4] + countAsString);

        String sizes0AsString = String.valueOf(sizes[0]);
        String sizes1AsString = String.valueOf(sizes[1]);
        list.add(labels[9] + sizes0AsString + " " + sizes1AsString);

        String depthAsString = String.valueOf(depth);
        list.add(labels[1] + depthAsString);

        String heightAsString = String.valueOf(height);
        list.add(labels[6] + heightAsString);

        list.add(labels[10]);
    }

    /**
     *  Appends all values concatenated into a single line.
     */
    public void appendSummary(List<String> list) {
        String summary = "";

        summary += (name != null) ? name : "";
        summary += String.valueOf(threshold);
        summary += String.valueOf(ratios[0]);
        summary += String.valueOf(ratios[1]);
        summary += String.valueOf(mode);
        summary += String.valueOf(limit);
        // This fixed 0 fills the slot that parseFields parses and discards, keeping later fields
        // in position.
        summary += String.valueOf(0);
        summary += String.valueOf(count);
        summary += String.valueOf(sizes[0]);
        summary += String.valueOf(sizes[1]);
        summary += String.valueOf(depth);
        summary += String.valueOf(height);

        // The flag 1 or 0 tells parseFields whether three extent values follow.
        summary += String.valueOf((extent != null) ? 1 : 0);
        if (extent != null) {
            summary += String.valueOf(-extent.x);
            summary += String.valueOf(extent.z);
            summary += String.valueOf(extent.y);
        }
        list.add(summary);
    }

    /**
     * Reads from startIdx in the order appendSummary writes, storing new ratio and size arrays,
     * and returns the index of the first unread field. Example: from index 0 it returns 13 when
     * the flag is 0, or 16 when an extent follows. A non-numeric token throws
     * NumberFormatException, and running out of fields throws ArrayIndexOutOfBoundsException.
     * Values assigned before the failure keep their new settings.
     */
    public int parseFields(String[] fields, int startIdx) {
        int fieldIdx = startIdx;
        this.setName(fields[fieldIdx++]);
        this.setThreshold(Double.parseDouble(fields[fieldIdx++]));

        double[] ratios = new double[2];
        ratios[0] = Double.parseDouble(fields[fieldIdx++]);
        ratios[1] = Double.parseDouble(fields[fieldIdx++]);
        this.setRatios(ratios);

        this.setMode(Integer.parseInt(fields[fieldIdx++]));
        this.setLimit(Integer.parseInt(fields[fieldIdx++]));
        // Parsed only to check and skip the placeholder slot.
        Integer.parseInt(fields[fieldIdx++]);
        this.setCount(Integer.parseInt(fields[fieldIdx++]));

        int[] sizes = new int[2];
        sizes[0] = Integer.parseInt(fields[fieldIdx++]);
        sizes[1] = Integer.parseInt(fields[fieldIdx++]);
        this.setSizes(sizes);

        this.setDepth(Integer.parseInt(fields[fieldIdx++]));
        this.setHeight(Integer.parseInt(fields[fieldIdx++]));

        // Any flag other than 1 reads no extent and keeps whatever extent was already held.
        if ((Integer.parseInt(fields[fieldIdx++])) == 1) {

            Vector3Double extent = new Vector3Double();
            // Negating again undoes the negation on output, and z is read before y to match the
            // written order.
            extent.x = -Double.parseDouble(fields[fieldIdx++]);
            extent.z = Double.parseDouble(fields[fieldIdx++]);
            extent.y = Double.parseDouble(fields[fieldIdx++]);
            this.setExtent(extent);
        }
        return fieldIdx;
    }

    static {
        // decodes the label strings from two length-prefixed encoded blocks
        String[] decoded = new String[12];
        int next = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0018';
        int pos = -1;
        int key = 95;
        boolean lastBlock = false;
        if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each char of a chunk is XORed with key ^ mask, where the mask cycles through
                // seven values by position.
                switch (index % 7) {
                    case 0:
                        mask = 97;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 98;
                        break;
                    case 5:
                        mask = 101;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[next++] = new String(chars).intern();
            // After each chunk, the char at pos gives the length of the next chunk. The
            // pre-increment at the top of the loop then steps past that length char.
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // When the first block runs out, the loop switches to the second block with its own
            // key and first chunk length; lastBlock ends the loop after that block.
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0011';
            pos = -1;
            key = 37;
            lastBlock = true;
        }
        // DEFAULT_SIZES takes DEFAULT_COUNT for both entries, giving {10, 10}.
        DEFAULT_RATIOS = new double[] { 0.2, 0.2 };
        DEFAULT_SIZES = new int[] { DEFAULT_COUNT, DEFAULT_COUNT };
        labels = decoded;
    }
}
