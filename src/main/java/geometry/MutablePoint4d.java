/*
 * Double-precision 4D point on vecmath Point4d that implements Tuple4Distance. Getters and setters
 * reach x, y, z and w in double or float form. The distance methods convert the other value with
 * toPoint4d and use Point4d's formulas, which include w. project replaces this point with another
 * point divided through by its w.
 */
package geometry;

import org.jogamp.vecmath.Point4d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Tuple4d;
import org.jogamp.vecmath.Tuple4f;

@SuppressWarnings("java:S2160")
public class MutablePoint4d extends Point4d implements Tuple4Distance {
  private static final long serialVersionUID = -2178814676661522094L;

  public MutablePoint4d() {
    super();
  }

  public MutablePoint4d(Tuple4d tuple4d) {
    super(tuple4d);
  }

  public MutablePoint4d(Tuple4f tuple4f) {
    super(tuple4f);
  }

  /**
   * A 3D source gets w = 0, so projecting such a point divides by zero and yields infinite or NaN
   * components.
   */
  public MutablePoint4d(Tuple3d tuple3d) {
    super(tuple3d.x, tuple3d.y, tuple3d.z, 0);
  }

  public MutablePoint4d(Tuple3f tuple3f) {
    super(tuple3f.x, tuple3f.y, tuple3f.z, 0);
  }

  public MutablePoint4d(double x, double y,double z,double w) {
    super(x, y ,z, w);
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
  public double getWDouble() {
    return w;
  }

  /**
   * Narrowing can round or overflow; an x of 1e40 returns Infinity.
   */
  @Override
  public float getXFloat() {
    return (float) x;
  }

  @Override
  public float getYFloat() {
    return (float) y;
  }

  @Override
  public float getZFloat() {
    return (float) z;
  }

  @Override
  public float getWFloat() {
    return (float) w;
  }

  @Override
  public void setXDouble(double x) {
    this.x = x;
  }

  @Override
  public void setYDouble(double y) {
    this.y = y;
  }

  @Override
  public void setZDouble(double z) {
    this.z = z;
  }

  @Override
  public void setWDouble(double w) {
    this.w = w;
  }

  /**
   * Float input widens exactly.
   */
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

  @Override
  public void setWFloat(float w) {
    this.w = w;
  }

  /**
   * Even a point compared with itself gives false.
   */
  @Override
  public boolean epsilonEquals2(Tuple3Base other) {
    // never reports a match for 4D points
    return false;
  }

  /**
   * Measured over all four components: from (0,0,0,0) to (1,2,2,0) gives 3, with 5 for L1, 2 for
   * Linf and 9 for the squared form.
   */
  @Override
  public double distanceToAsDouble(Tuple4Distance other) {
    return super.distance(other.toPoint4d());
  }

  @Override
  public double distanceToL1AsDouble(Tuple4Distance other) {
    return super.distanceL1(other.toPoint4d());
  }

  @Override
  public double distanceToLinfAsDouble(Tuple4Distance other) {
    return super.distanceLinf(other.toPoint4d());
  }

  @Override
  public double distanceToSquaredAsDouble(Tuple4Distance other) {
    return super.distanceSquared(other.toPoint4d());
  }
  
  /**
   * vecmath sets x, y and z to the argument's values times 1/w, and sets w to 1, so (2,4,6,2)
   * becomes (1,2,3,1).
   */
  @Override
  public void project(Tuple4Distance v4) {
    super.project(v4.toPoint4d());
  }
}
