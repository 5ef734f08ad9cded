package unnamed;

/**
 * Three-part integer cell index.
 */
public record GridIndex(
        int row,
        int column,
        int depth)
{}
