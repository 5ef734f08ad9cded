/*
 * Integer 3D point that only adds constructors to vecmath Point3i. It has none of the accessor
 * methods used by the 2D and float point classes.
 */
package geometry;

import org.jogamp.vecmath.Point3i;
import org.jogamp.vecmath.Tuple3i;

public class MutablePoint3i extends Point3i {
  private static final long serialVersionUID = 6454066849462588928L;

  public MutablePoint3i() {
    super();
  }

  public MutablePoint3i(Tuple3i tuple3i) {
    super(tuple3i);
  }

  public MutablePoint3i(int x, int y, int z) {
    super(x, y, z);
  }
}
