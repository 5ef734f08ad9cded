/*
 * A double-precision 3D point built on vecmath's Point3d that exposes its coordinates through
 * double and float accessors. Distance, projection and near-equality against other tuples work by
 * converting the other side with toPoint3d or toPoint4d and delegating to the inherited vecmath
 * methods. A static Settings4 array is held for the whole class and gets four empty slots at class
 * load when none is set yet.
 */
package geometry;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import unnamed.Settings4;

public class MutablePoint3d extends Point3d implements Tuple3Distance, LocalPoint, SpacePoint {
   private static final long serialVersionUID = 8477053594922208600L;
   /**
    * One array for all instances; setCache replaces it wholesale and getCache returns that same
    * reference.
    */
   private static Settings4[] cache;

   static {
      if (getCache() == null) {
         setCache(new Settings4[4]);
      }

   }

   public MutablePoint3d() {
   }

   public MutablePoint3d(Tuple3d t1) {
      super(t1);
   }

   public MutablePoint3d(Tuple3f t1) {
      super(t1);
   }

   public MutablePoint3d(double x, double y, double z) {
      super(x, y, z);
   }

   public MutablePoint3d(double[] p) {
      super(p);
   }

   /**
    * Only the first three elements are read, so an array shorter than three throws
    * ArrayIndexOutOfBoundsException.
    */
   public MutablePoint3d(float[] p) {
      super(p[0], p[1], p[2]);
   }

   @Override
   public double getXDouble() {
      return this.x;
   }

   @Override
   public double getYDouble() {
      return this.y;
   }

   @Override
   public double getZDouble() {
      return this.z;
   }

   /**
    * Narrowing to float may round the stored double, so a float read followed by a float write can
    * change the value.
    */
   @Override
   public float getXFloat() {
      return (float)this.x;
   }

   @Override
   public float getYFloat() {
      return (float)this.y;
   }

   @Override
   public float getZFloat() {
      return (float)this.z;
   }

   @Override
   public void setXDouble(double value) {
      this.x = value;
   }

   @Override
   public void setYDouble(double value) {
      this.y = value;
   }

   @Override
   public void setZDouble(double value) {
      this.z = value;
   }

   /**
    * Widening float to double is exact, so the stored coordinate equals the float given.
    */
   @Override
   public void setXFloat(float value) {
      this.x = (double)value;
   }

   @Override
   public void setYFloat(float value) {
      this.y = (double)value;
   }

   @Override
   public void setZFloat(float value) {
      this.z = (double)value;
   }

   /**
    * Euclidean distance; from (0,0,0) to (3,4,0) this gives 5.
    */
   @Override
   public double distanceToAsDouble(Tuple3Distance other) {
      return super.distance(other.toPoint3d());
   }

   @Override
   public double distanceToL1AsDouble(Tuple3Distance other) {
      // Sum of absolute component differences; (0,0,0) to (3,4,0) gives 7.
      return super.distanceL1(other.toPoint3d());
   }

   @Override
   public double distanceToLinfAsDouble(Tuple3Distance other) {
      // Largest absolute component difference; (0,0,0) to (3,4,0) gives 4.
      return super.distanceLinf(other.toPoint3d());
   }

   @Override
   public double distanceToSquaredAsDouble(Tuple3Distance other) {
      // Skips the square root; (0,0,0) to (3,4,0) gives 25.
      return super.distanceSquared(other.toPoint3d());
   }

   @Override
   public void applyProjection(Tuple4Distance perspectiveTrans) {
      // Overwrites this point with the 4D point's x, y and z divided by its w, so a w of zero
      // yields infinite or NaN coordinates.
      super.project(perspectiveTrans.toPoint4d());
   }

   @Override
   public boolean epsilonEquals2(Tuple3Base point) {
      // The tolerance of 1e-20 per component makes this an almost exact comparison.
      return super.epsilonEquals(point.toPoint3d(), 1.0E-20D);
   }

   public static MutablePoint3d from(Tuple3Distance other) {
      // A null input gives null; otherwise a new, independent point with the same double
      // coordinates.
      return other == null ? null : new MutablePoint3d(other.getXDouble(), other.getYDouble(), other.getZDouble());
   }

   public static void setCache(Settings4[] cache) {
      MutablePoint3d.cache = cache;
   }

   public static Settings4[] getCache() {
      return cache;
   }

	/**
	 * The position vector of this point (from the origin) as a new vector.
	 */
	public Vector3Double asVector() {
		return new Vector3Double(this);
	}
}
