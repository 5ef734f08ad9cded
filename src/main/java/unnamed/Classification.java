package unnamed;

/**
 * A classification of the points a plane is fitted to.
 */
public interface Classification {
}
