package unnamed;

/**
 * Options of the edge rings built along a pipe; the defaults unless changed.
 */
public class EdgeRingOptions {
}
