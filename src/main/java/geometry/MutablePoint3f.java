/*
 * Single-precision 3D point on vecmath Point3f that serves as both Tuple3Distance and SpacePoint.
 * Accessors and setters reach x, y and z in float or double form, and double input is narrowed.
 * Distance, tolerance comparison and projection first convert the other value with toPoint3f or
 * toPoint4f, then reuse Point3f's own formulas. The class also keeps a static Settings4 array
 * shared by all instances.
 */
package geometry;

import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import unnamed.Settings4;

public class MutablePoint3f extends Point3f implements Tuple3Distance, SpacePoint {
  private static final long serialVersionUID = 6465180029530032773L;

  public MutablePoint3f() {
    super();
  }

  public MutablePoint3f(Tuple3f tuple3f) {
    super(tuple3f);
  }

  public MutablePoint3f(Tuple3d tuple3d) {
    super(tuple3d);
  }

  public MutablePoint3f(float x, float y, float z) {
    super(x, y, z);
  }

  public MutablePoint3f(float p[]) {
    super(p);
  }

  /**
   * Only p[0], p[1] and p[2] are read, each narrowed to float.
   */
  public MutablePoint3f(double p[]) {
    super((float) p[0], (float) p[1], (float) p[2]);
  }

  @Override
  public double getXDouble() {
    return x;
  }

  @Override
  public double getYDouble() {
    return y;
  }

  @Override
  public double getZDouble() {
    return z;
  }

  @Override
  public float getXFloat() {
    return x;
  }

  @Override
  public float getYFloat() {
    return y;
  }

  @Override
  public float getZFloat() {
    return z;
  }

  /**
   * A magnitude above Float.MAX_VALUE, such as 1e39, is stored as Infinity.
   */
  @Override
  public void setXDouble(double x) {
    this.x = (float) x;
  }

  @Override
  public void setYDouble(double y) {
    this.y = (float) y;
  }

  @Override
  public void setZDouble(double z) {
    this.z = (float) z;
  }

  @Override
  public void setXFloat(float x) {
    this.x = x;
  }

  @Override
  public void setYFloat(float y) {
    this.y = y;
  }

  @Override
  public void setZFloat(float z) {
    this.z = z;
  }

  /**
   * vecmath epsilonEquals fails when any component differs by more than the tolerance, so (1,2,3)
   * matches (1,2,3.00000005) but not (1,2,3.001). The tolerance equals Countable.FLOAT_EPSILON but
   * is written as a literal, so changing one does not change the other.
   */
  @Override
  public boolean epsilonEquals2(Tuple3Base other) {
    return epsilonEquals(other.toPoint3f(), 1E-7f);
  }

  /**
   * The argument is narrowed by toPoint3f before measuring, so a double point is compared at float
   * precision; from (0,0,0) to (1,2,2) this gives 3.
   */
  @Override
  public float distanceTo(Tuple3Distance other) {
    return super.distance(other.toPoint3f());
  }

  /**
   * For (0,0,0) and (1,2,2), this gives 5, and distanceToLinf gives 2.
   */
  @Override
  public float distanceToL1(Tuple3Distance other) {
    return super.distanceL1(other.toPoint3f());
  }

  @Override
  public float distanceToLinf(Tuple3Distance other) {
    return super.distanceLinf(other.toPoint3f());
  }

  @Override
  public float distanceToSquared(Tuple3Distance other) {
    return super.distanceSquared(other.toPoint3f());
  }

  /**
   * vecmath divides the converted 4D value's x, y and z by its w, so (2,4,6,2) makes this point
   * (1,2,3). A w of 0 gives infinite or NaN components.
   */
  @Override
  public void applyProjection(Tuple4Distance v4) {
    super.project(v4.toPoint4f());
  }

  /**
   * Null gives null, and reading the float getters narrows a double source.
   */
  public static MutablePoint3f copyOf(Tuple3Distance pointable) {
    return pointable == null ? null : new MutablePoint3f(pointable.getXFloat(), pointable.getYFloat(), pointable.getZFloat());
  }

  /**
   * Shared by every instance and replaceable through setPool. getPool returns the stored array
   * itself.
   */
  private static Settings4[] pool;

  public static void setPool(Settings4[] pool) {
    MutablePoint3f.pool = pool;
  }

  public static Settings4[] getPool() {
    return pool;
  }

  static {
    // The field has no initializer, so class loading always installs a two-element array whose
    // slots are null.
    if (getPool() == null)
      setPool(new Settings4[2]);
  }

  /**
   * Plain float reads of the fields, equivalent to getXFloat, getYFloat and getZFloat.
   */
  public float xValue() {
    return x;
  }

  public float yValue() {
    return y;
  }

  public float zValue() {
    return z;
  }

  /**
   * The same point as a new double point.
   */
  public MutablePoint3d toDouble() {
    return new MutablePoint3d(this);
  }
}
