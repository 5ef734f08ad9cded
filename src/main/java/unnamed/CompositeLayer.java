package unnamed;

/**
 * A layer made of other layers: it is valid for the detection even without elements of its own.
 */
public interface CompositeLayer {
}
