package geometry;

/**
 * A float-precision 3D vector used as a surface normal (Vector3Float and its subclasses).
 */
public interface NormalVector extends Vector3Base {
}
