package unnamed;

/**
 * An input that a tool takes from the selection or from a pick: a picked point, a picked node...
 * A tool keeps the inputs it was given in its history.
 */
public interface Behavior {
}
