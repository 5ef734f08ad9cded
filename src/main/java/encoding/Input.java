package encoding;

/**
 * A frame handed to an {@link app.image.Encoder} to be encoded, alone or against a reference
 * {@link Source}.
 */
public interface Input {
}
