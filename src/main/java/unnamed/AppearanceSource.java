package unnamed;

/**
 * An object of the model whose appearance in the views follows the selection (selected, hovered,
 * part of the selection group): the items and the objects of interest.
 */
public interface AppearanceSource {
}
