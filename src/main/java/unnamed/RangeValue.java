package unnamed;

/**
 * A range of byte offsets in a file, from {@code start} up to {@code end}.
 */
public record RangeValue(long start, long end) {
}
