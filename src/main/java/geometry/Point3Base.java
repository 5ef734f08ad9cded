package geometry;

/**
 * A 3D point of either precision (MutablePoint3d, MutablePoint3f and their subclasses).
 */
public interface Point3Base extends Tuple3Distance {
}
