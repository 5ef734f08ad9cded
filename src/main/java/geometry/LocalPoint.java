package geometry;

/**
 * A 3D point given in the local coordinates of a frame (MutablePoint3d and its subclasses).
 */
public interface LocalPoint extends Point3Base, Tuple3Double {
}
