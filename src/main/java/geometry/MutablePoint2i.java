/*
 * Integer 2D point on vecmath Point2i, exposed through Distanceable's double and float accessors.
 * Reads widen the int fields, and writes from double or float truncate toward zero.
 */
package geometry;

import org.jogamp.vecmath.Point2i;
import org.jogamp.vecmath.Tuple2i;

@SuppressWarnings("java:S2160")
public class MutablePoint2i extends Point2i implements Distanceable {
  private static final long serialVersionUID = 4469780208523615992L;

  public MutablePoint2i() {
    super();
  }

  public MutablePoint2i(Tuple2i tuple2i) {
    super(tuple2i);
  }

  public MutablePoint2i(int x, int y) {
    super(x, y);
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
   * An int larger than 16777216 in magnitude may not fit a float exactly, so it comes back
   * rounded.
   */
  @Override
  public float getXFloat() {
    return x;
  }

  @Override
  public float getYFloat() {
    return y;
  }

  /**
   * Java's cast drops the fraction toward zero: 2.9 stores 2 and -2.9 stores -2. NaN stores 0, and
   * values past the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
   */
  @Override
  public void setXDouble(double x) {
    this.x = (int) x;
  }

  @Override
  public void setYDouble(double y) {
    this.y = (int) y;
  }

  @Override
  public void setXFloat(float x) {
    this.x = (int) x;
  }

  @Override
  public void setYFloat(float y) {
    this.y = (int) y;
  }
}
