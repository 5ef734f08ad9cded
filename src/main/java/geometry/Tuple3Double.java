package geometry;

/**
 * A 3-component tuple stored in double precision (MutablePoint3d, Vector3Double and their
 * subclasses).
 */
public interface Tuple3Double extends Tuple3Base {
}
