/*
 * Holds an array of Color3Float nodes with a parallel weight array, plus a rectangle given by
 * left, top, right and bottom floats. Each setter can optionally write a debug message taken from
 * a small static table. Setting the bounds can also advance the SceneDocument orientation when no
 * current Settings4 exists.
 */
package unnamed;

import java.util.Arrays;

import geometry.Color3Float;

public class NodeLayout {
    /**
     * Both arrays start null and stay null until setNodesAndWeights is called. They are stored by
     * reference, so later changes the caller makes to them show through getNodes and getWeights.
     */
    private Color3Float[] nodes = null;
    private float[] weights = null;

    private float left;
    private float top;
    private float right;
    private float bottom;

    private static final String[] logMessages;

    // decodes the packed message strings
    static {
        // Two entries: setBounds logs entry 0 and setNodesAndWeights logs entry 1.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk is 60 chars long. Each later chunk length is read from the char just
        // after the previous chunk, which is why offset is incremented again before each
        // substring.
        char chunkLength = (char) 60;
        int offset = -1;
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0 ->
                        mask = 101;
                    case 1 ->
                        mask = 96;
                    case 2 ->
                        mask = 41;
                    case 3 ->
                        mask = 13;
                    case 4 ->
                        mask = 54;
                    case 5 ->
                        mask = 125;
                    default ->
                        mask = 62;
                }
                // Each char is XORed with 23 ^ mask, where the mask is chosen by position modulo
                // 7, so the same seven masks repeat every seven chars of a chunk.
                chars[index] = (char) (chars[index] ^ (23 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        logMessages = decoded;
    }

    public Color3Float[] getNodes() {
        return nodes;
    }

    public float[] getWeights() {
        return weights;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setNodesAndWeights(Color3Float[] nodes, float[] weights, boolean log) {
        this.nodes = nodes;
        this.weights = weights;

        if (log) {
            Log.LOG.debug(logMessages[1]);
        }
    }

    public void setBounds(float left, float top, float right, float bottom, boolean log) {
        this.left = left;
        this.top = top;
        // The orientation is read before the bounds are stored. When Settings4 has no current
        // instance, it is written back one higher, so every such call advances it by one.
        int orientation = SceneDocument.getDefaultOrientation();
        this.right = right;
        this.bottom = bottom;

        if (log) {
            Log.LOG.debug(logMessages[0]);
        }

        if (Settings4.getCurrent() == null) {
            orientation++;
            SceneDocument.setOrientation(orientation);
        }
    }
}
