/*
 * Ties a Node3 to an optional array of distances and the ColorRamp used to color them, and records
 * whether any distance is positive. The config is required only when CollectionUtil.isEmpty does
 * not report the distances empty. The one-argument constructor builds a style with no distances
 * and no config.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.IntStream;

public record NodeStyle(Node3 node, float[] distances, ColorRamp config, boolean hasPositive) {

    private static final String PREFIX;

    // Decodes the toString prefix
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 60;
                    break;
                case 3:
                    mask = 12;
                    break;
                case 4:
                    mask = 29;
                    break;
                case 5:
                    mask = 45;
                    break;
                default:
                    mask = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (70 ^ mask));
            index++;
        } while (index < chars.length);
        PREFIX = new String(chars).intern();
    }

    /**
     * The node is always required, while the config may be null as long as there are no distances
     * to color.
     */
    public NodeStyle {
        Objects.requireNonNull(node);
        if (!CollectionUtil.isEmpty(distances)) {
            Objects.requireNonNull(config);
        }
    }

    public NodeStyle(SpatialTile rvPointCloudOctreeNode) {
        // Passes the tile as the node, with null distances and config and hasPositive false.
        this(rvPointCloudOctreeNode, null, null, false);
    }

    public NodeStyle(Node3 node, float[] distances01, ColorRamp config) {
        // hasPositive is derived here rather than passed in, so it matches the distances given.
        this(node, distances01, config, anyPositive(distances01));
    }

    @Override
    public int hashCode() {

        // hasPositive is left out because it follows from distances.
        return Objects.hash(Arrays.hashCode(this.distances), this.node, this.config);
    }

    @Override
    public boolean equals(Object o) {

        int flag = ObfuscationConfig.resolveFlag();
        if (!(o instanceof NodeStyle nodeStyle) || flag != 0) {
            return false;
        }

        // Nodes are matched by reference identity, not by equals. hasPositive is not compared.
        if (nodeStyle.node != this.node) {
            return false;
        }

        if (!(Arrays.equals(nodeStyle.distances, this.distances))) {
            return false;
        }

        if (!(CollectionUtil.isEqual(nodeStyle.config, this.config))) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return PREFIX + this.node.toString();

    }

    public boolean isEmpty() {
        return CollectionUtil.isEmpty(this.distances);
    }

    /**
     * Example: {0, -1, 0.2} gives true, and {0, -1} gives false. Arrays that
     * CollectionUtil.isEmpty reports empty are not scanned and give false.
     */
    public static boolean anyPositive(float[] ds) {
        if (!CollectionUtil.isEmpty(ds) && IntStream.range(0, ds.length).anyMatch(i -> ds[i] > 0.0f)) {
            return true;
        }
        return false;
    }

    public int distanceCount() {
        // Checking isEmpty first means distances that isEmpty accepts, such as the null passed by
        // the one-argument constructor, return 0 instead of reading a length.
        if (this.isEmpty()) return 0;
        return this.distances.length;
    }
}
