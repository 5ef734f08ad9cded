/*
 * Holds a series of 3D points with matching values, a start and end index, a style point and an
 * annotation box that starts null.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

public class DataSeries {
   public MutablePoint3d style;
   public Vector3Double[] points;
   public double[] values;
   public int startIndex;
   public int endIndex;
   public BoundingBox2 annotation;

   DataSeries() {
      this.annotation = null;
   }
}
