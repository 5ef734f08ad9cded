package geometry;

/**
 * A double-precision 3D vector (Vector3Double and its subclasses).
 */
public interface VectorBase extends Vector3Base, Tuple3Double {
}
