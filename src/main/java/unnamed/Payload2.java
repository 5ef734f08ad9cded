package unnamed;

/**
 * Something carried along with a job's result.
 */
public interface Payload2 {
}
