package unnamed;

import java.util.function.Function;

/**
 * Node variant that keeps its own bounds and returns them when valid.
 */

@Deprecated
public class FnHistogram extends Node3 {

    /**
     * Bounds kept by this node.
     */
    protected BoundingBox2 series;

    /**
     * XOR mask used to decode the error texts.
     */
    private static final int[] MASK = {74, 70, 65, 123, 95, 103, 62};

    /**
     * Encoded texts used in the error message.
     */
    private static final String[] ERROR_TEXTS;

    static {
        String[] decoded = new String[2];
        decode("", 7, 95, decoded);
        ERROR_TEXTS = decoded;
    }

    /**
     * Decodes the length-prefixed, XOR-masked strings packed in the given data into the target array.
     */
    private static void decode(String data, int firstLength, int key, String[] target) {
        if (data.isEmpty()) { java.util.Arrays.fill(target, ""); return; }
        int index = 0;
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
                return;
            }
            chunkLength = data.charAt(pos);
            pos++;
        }
    }

    /**
     * Access the layer attached to this node.
     *
     * @return the attached layer as a ChunkLayer.
     */
    private ChunkLayer getNode() {
        return this.getLayer();
    }

    /**
     * Returns the bounds of this node.
     *
     * @param forUpdate - True to return the own bounds when they are valid.
     * @return - The own bounds, or the inherited ones.
     */
    @Override
    public BoundingBox2 getBounds(boolean forUpdate) {
        if (forUpdate && BoundingBox2.isValid(this.series)) {
            return this.series;
        } else {
            return super.getBounds();
        }
    }

    /**
     * @param series - the bounds.
     */
    public FnHistogram(BoundingBox2 series) {
        super(series);
    }

    /**
     * Adds a candidate as the parent class does.
     *
     * @param n - The candidate.
     */
    @Override
    public void add(Candidate n) {
        super.add(n);
        this.numChildren();
    }

    /**
     * Logs an error with the name, the number of children and the bounds of this node.
     */
    private void logError() {
        Logging.LOG.error(this.getLabel() + ERROR_TEXTS[1] + this.numChildren() + ERROR_TEXTS[0] + this.getBounds());
    }

    public static Function<BoundingBox2, Node3> factory() {
        return FnHistogram::new;
    }
}
