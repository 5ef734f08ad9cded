package unnamed;

/**
 * An item of the scene that is not part of the model (a helper, a marker): the scene tree shows it by
 * its name only.
 */
public interface SpecialItem {
}
