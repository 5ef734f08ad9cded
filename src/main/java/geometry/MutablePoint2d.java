/*
 * Double-precision 2D point on vecmath Point2d, fitted to Distanceable. Getters and setters in
 * both precisions reach the x and y fields. The four double distance methods convert the other
 * point with toPoint2d and apply Point2d's formulas. Because the double forms are overridden,
 * Distanceable's float defaults simply cast these results.
 */
package geometry;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;

@SuppressWarnings("java:S2160")
public class MutablePoint2d extends Point2d implements Distanceable {
  private static final long serialVersionUID = 3687116190239401374L;

  public MutablePoint2d() {
    super();
  }

  public MutablePoint2d(Tuple2d tuple2d) {
    super(tuple2d);
  }

  public MutablePoint2d(Tuple2f tuple2f) {
    super(tuple2f);
  }

  public MutablePoint2d(double x, double y) {
    super(x, y);
  }

  public MutablePoint2d(double p[]) {
    super(p);
  }

  /**
   * Only p[0] and p[1] are read, so a shorter array throws ArrayIndexOutOfBoundsException.
   */
  public MutablePoint2d(float p[]) {
    super(p[0], p[1]);
  }

  @Override
  public double getXDouble() {
    return x;
  }

  @Override
  public double getYDouble() {
    return y;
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
  public void setXDouble(double x) {
    this.x = x;
  }

  @Override
  public void setYDouble(double y) {
    this.y = y;
  }

  /**
   * Float to double widens exactly, so no precision is lost.
   */
  @Override
  public void setXFloat(float x) {
    this.x = x;
  }

  @Override
  public void setYFloat(float y) {
    this.y = y;
  }

  /**
   * Any Distanceable works as the argument because it is first turned into a Point2d; from (0,0)
   * to (3,4) this returns 5.
   */
  @Override
  public double distance(Distanceable point) {
    return super.distance(point.toPoint2d());
  }

  @Override
  public double distanceL1(Distanceable point) {
    return super.distanceL1(point.toPoint2d());
  }

  @Override
  public double distanceLinf(Distanceable point) {
    return super.distanceLinf(point.toPoint2d());
  }

  @Override
  public double distanceSquared(Distanceable point) {
    return super.distanceSquared(point.toPoint2d());
  }

  /**
   * A null argument gives null instead of throwing. The copy reads the double getters, so a
   * MutablePoint2f source keeps its float value exactly.
   */
  public static MutablePoint2d copyOf(Distanceable pointable) {
    return pointable == null ? null : new MutablePoint2d(pointable.getXDouble(), pointable.getYDouble());
  }
}
