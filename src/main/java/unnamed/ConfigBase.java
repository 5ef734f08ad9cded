package unnamed;

/**
 * Something that holds configuration values.
 */
public interface ConfigBase {
}
