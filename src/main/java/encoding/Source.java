package encoding;

/**
 * The frames an {@link app.image.Encoder} encodes against: the reference frame, or the frame
 * encoded before the current one in a sequence.
 */
public interface Source {
}
