package geometry;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import unnamed.Settings4;

public class MutablePoint3d extends Point3d implements Tuple3Distance {
   private static final long serialVersionUID = 8477053594922208600L;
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

   public MutablePoint3d(float[] p) {
      super(p[0], p[1], p[2]);
   }

   @Override
   public double xValue() {
      return this.x;
   }

   @Override
   public double yValue() {
      return this.y;
   }

   @Override
   public double zValue() {
      return this.z;
   }

   @Override
   public float xAsFloat() {
      return (float)this.x;
   }

   @Override
   public float yAsFloat() {
      return (float)this.y;
   }

   @Override
   public float zAsFloat() {
      return (float)this.z;
   }

   @Override
   public void assignX(double value) {
      this.x = value;
   }

   @Override
   public void assignY(double value) {
      this.y = value;
   }

   @Override
   public void assignZ(double value) {
      this.z = value;
   }

   @Override
   public void assignX(float value) {
      this.x = (double)value;
   }

   @Override
   public void assignY(float value) {
      this.y = (double)value;
   }

   @Override
   public void assignZ(float value) {
      this.z = (double)value;
   }

   @Override
   public double distanceTo(Tuple3Distance other) {
      return super.distance(other.toPoint3d());
   }

   @Override
   public double distanceL1To(Tuple3Distance other) {
      return super.distanceL1(other.toPoint3d());
   }

   @Override
   public double distanceLinfTo(Tuple3Distance other) {
      return super.distanceLinf(other.toPoint3d());
   }

   @Override
   public double distanceSquaredTo(Tuple3Distance other) {
      return super.distanceSquared(other.toPoint3d());
   }

   @Override
   public void projectFrom(Tuple4Distance perspectiveTrans) {
      super.project(perspectiveTrans.toPoint4d());
   }

   @Override
   public boolean approximatelyEquals(Tuple3Base point) {
      return super.epsilonEquals(point.toPoint3d(), 1.0E-20D);
   }

   public static MutablePoint3d from(Tuple3Distance other) {
      return other == null ? null : new MutablePoint3d(other.xValue(), other.yValue(), other.zValue());
   }

   public static void setCache(Settings4[] cache) {
      MutablePoint3d.cache = cache;
   }

   public static Settings4[] getCache() {
      return cache;
   }
}
