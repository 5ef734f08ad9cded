package unnamed;

/**
 * A filter that applies to an item of the scene (an isolation, a visibility filter...).
 */
public interface FilterNode {
}
