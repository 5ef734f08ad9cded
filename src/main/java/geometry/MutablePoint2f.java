/*
 * Single-precision 2D point on vecmath Point2f, fitted to Distanceable. Values arriving as double
 * or int are narrowed to float, while double reads widen the stored float. The four float distance
 * methods are overridden using toPoint2f and Point2f's formulas. As a result, Distanceable's
 * double defaults only widen float results and never carry more than float precision.
 */
package geometry;

import org.jogamp.vecmath.Point2f;
import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;

@SuppressWarnings("java:S2160")
public class MutablePoint2f extends Point2f implements Distanceable {

  private static final long serialVersionUID = 2566317112524187470L;

  public MutablePoint2f() {
    super();
  }

  public MutablePoint2f(Tuple2f tuple2f) {
    super(tuple2f);
  }

  public MutablePoint2f(Tuple2d tuple2d) {
    super(tuple2d);
  }

  /**
   * Each int becomes a float, which is exact only up to a magnitude of 16777216; an x of 16777217
   * is stored as 16777216.
   */
  @SuppressWarnings("all")
  public MutablePoint2f(java.awt.Point point) {
    super(point.x, point.y);
  }

  public MutablePoint2f(float x, float y) {
    super(x, y);
  }

  public MutablePoint2f(float p[]) {
    super(p);
  }

  /**
   * Only p[0] and p[1] are read, each cast to float.
   */
  public MutablePoint2f(double p[]) {
    super((float) p[0], (float) p[1]);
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
  public float getXFloat() {
    return x;
  }

  @Override
  public float getYFloat() {
    return y;
  }

  /**
   * The cast rounds to the nearest float, so setXDouble(0.1) followed by getXDouble() returns
   * about 0.10000000149, not 0.1.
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
  public void setXFloat(float x) {
    this.x = x;
  }

  @Override
  public void setYFloat(float y) {
    this.y = y;
  }

  /**
   * The argument is converted with toPoint2f, so a double point is compared at float precision.
   */
  @Override
  public float distanceF(Distanceable point) {
    return super.distance(point.toPoint2f());
  }

  @Override
  public float distanceL1F(Distanceable point) {
    return super.distanceL1(point.toPoint2f());
  }

  @Override
  public float distanceLinfF(Distanceable point) {
    return super.distanceLinf(point.toPoint2f());
  }

  @Override
  public float distanceSquaredF(Distanceable point) {
    return super.distanceSquared(point.toPoint2f());
  }

  /**
   * Gives the same result as the java.awt.Point constructor.
   */
  @SuppressWarnings("all")
  public static MutablePoint2f fromAwtPoint(java.awt.Point point) {
    return new MutablePoint2f(point.x, point.y);
  }

  /**
   * Null gives null. The copy reads the float getters, so a MutablePoint2d source is narrowed.
   */
  public static MutablePoint2f copyOf(Distanceable pointable) {
    return pointable == null ? null : new MutablePoint2f(pointable.getXFloat(), pointable.getYFloat());
  }

  /**
   * Plain float reads of the fields, equivalent to getXFloat and getYFloat.
   */
  public float xValue() {
    return x;
  }

  public float yValue() {
    return y;
  }
}
