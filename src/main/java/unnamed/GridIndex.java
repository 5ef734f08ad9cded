package unnamed;

/**
 * The user data of a cell of a region graph while it is sampled: a count (the cells or points found
 * for it) and the other two parts of its block.
 */
public record GridIndex(
        int count,
        int column,
        int depth)
{
    /** The count kept for the cell. */
    public int getCount() {
        return count;
    }
}
