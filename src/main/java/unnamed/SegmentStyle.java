package unnamed;

/**
 * The drawing style of a {@link StyledSegment}. No style is named anywhere in the code, so the
 * enum holds no constants.
 */
enum SegmentStyle {
}
