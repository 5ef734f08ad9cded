package geometry;

/**
 * A 3D point in a view or world space (MutablePoint3d, MutablePoint3f and their subclasses).
 */
public interface SpacePoint extends Point3Base {
}
