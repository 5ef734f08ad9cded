package unnamed;

import java.util.Arrays;

import annotations2.NotNull;

import filter.IsolationFilter;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Double;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

public class PlaneEstimate {

   /** The Constant TOLERANCE_FINE. */
   public static final double TOLERANCE_FINE = 1.e-6;

   /** The Constant TOLERANCE_MEDIUM. */
   public static final double TOLERANCE_MEDIUM = 1.e-5;

   /** The Constant TOLERANCE_COARSE. */
   public static final double TOLERANCE_COARSE = 1.e-4;

   /** The Constant FRACTION_HUNDREDTH. */
   public static final double FRACTION_HUNDREDTH = 0.01;

   /** The Constant UNIT_VALUE. */
   public static final double UNIT_VALUE = 1.;

   /** The Constant FRACTION_TENTH. */
   public static final double FRACTION_TENTH = 0.1;

   /** The center. */
   public MutablePoint3d center = null;

   /** The valid. */
   public boolean valid = false;

   /** The normal. */
   public Vector3Double normal = null;

   /** The error. */
   public double error = Double.POSITIVE_INFINITY;

   /** The degenerate. */
   public boolean degenerate = false;

   public boolean oriented = false;

   /**
    * From points.
    * 
    * @param list
    *           the points
    * @param error
    *           the minimum number of points to keep
    * @param degenerate
    *           whether the fit is refined by dropping the farthest points
    * @return the plane estimate
    */
   public static PlaneEstimate fromPoints(List<?> list, int error, boolean degenerate) {

      // Create a PlaneEstimate
      final PlaneEstimate result = new PlaneEstimate();

      // Check if the list of points is not empty and has enough points
      if (list != null && !list.isEmpty() && list.size() >= error) {

         // Create an array receiving the normal coordinates
         final double[] normal = new double[3];

         // Create the vector holding the normal of the plane
         final Vector3Double perpendicular = new Vector3Double(0.0, 0.0, 0.0);

         // Create an array receiving the plane equation
         final double[] points = new double[4];

         // Create an array of inclusion flags
         final short[] booleans = new short[list.size()];

         // Mark every point as included
         for (int i = 0; i < list.size(); ++i) {
            booleans[i] = 1;
         }

         // Create an array of distances
         final double[] distances = new double[list.size()];

         // Fit error of the last fit
         double rCopy = Double.POSITIVE_INFINITY;
         int listSize = booleans.length;

         while (true) {

            // Fit the plane to the included points
            rCopy = SphereFit.computeFit(list, booleans, distances, normal, points);

            // Stop when no refinement is wanted or the fit is already exact
            if (!degenerate || rCopy < PlaneEstimate.TOLERANCE_FINE) {
               break;
            }

            // Fraction of the points kept by each refinement
            final double fraction = 0.5;

            // Create a new Histogram of the distances
            final Histogram histogram = new Histogram(distances, booleans, 100);

            // Set the distance to the smallest value in the histogram
            final double smallDist = histogram.getMin();

            // Get the bins from the histogram
            final int[] array = histogram.getBins();

            // Get the total number of points in the histogram
            final long total = histogram.getTotal();
            final double binWidth = histogram.getBinWidth();

            // Create a count for the number of points in the bins
            int count = 0;
            double largeDist = 0.0;

            // Find the distance below which the fraction of the points lies
            for (int f = 0; f < array.length - 1; f++) {

               // Set the large distance to the small distance + bin width
               final double lowDist = smallDist + f * binWidth;
               largeDist = smallDist + (f + 1) * binWidth;

               // Add the bin value to the count
               count += array[f];

               // Check if the fraction of the points has been reached
               if (count > fraction * total) {
                  break;
               }
            }

            // Initialize the kept count
            int cFracti = 0;
            final int maxCount = (int) (listSize * fraction);

            // Loop through all the points
            for (int i = 0; i < distances.length; i++) {

               // Check if the point is included
               if (booleans[i] == 1) {

                  // Drop the points at or beyond the found distance
                  if (distances[i] >= largeDist) {
                     booleans[i] = 0;
                  }

                  // Keep the point while the kept count allows it
                  else if (cFracti < maxCount) {
                     cFracti = cFracti + 1;

                  }

                  // Otherwise, set the point to excluded
                  else {
                     booleans[i] = 0;
                  }
               }
            }

            // Stop if too few points are left
            if (cFracti < error) {
               break;
            }

            listSize = cFracti;
         }

         // Normalize the normal vector
         perpendicular.set(normal);
         perpendicular.normalize();

         // Compute the centroid of the included points
         final double[] centroid3d = new double[3];
         Statistics.accumulateMatching(list, booleans, centroid3d);

         // Set the center of the plane
         result.center = new MutablePoint3d(centroid3d[0], centroid3d[1], centroid3d[2]);

         // Set the plane valid
         result.valid = true;

         // Set the plane normal
         result.normal = perpendicular;

         // Set plane error
         result.error = rCopy;
      }

      // Return the resulting PlaneEstimate
      return result;
   }

   /**
    * From scene geometry.
    * 
    * @param mutablePoint
    *           the center
    * @param document
    *           the document
    * @param d1
    *           the radius
    * @param list1
    *           the stores to sample
    * @param error
    *           passed to the point collection
    * @param list2
    *           the classifications
    * @param degenerate
    *           passed to the point collection
    * @param d2
    *           passed to the point collection
    * @param smooth
    *           whether the normal is snapped
    * @param hemispheres
    *           whether the fit is refined
    * @return the plane estimate
    */
   public static PlaneEstimate fromSceneGeometry(Tuple3Distance mutablePoint, Document3 document, double d1, List<PersistentMap> list1, int error,
         List<AbstractFeature> list2, boolean degenerate, int d2, boolean smooth, boolean hemispheres) {

      // Create a sphere with the document and the radius
      final Sphere2 tile = new Sphere2(null, document);
      tile.setRadius(d1, false);

      // Set the center of the sphere to the given point
      tile.setCenter(mutablePoint, document, false);
      tile.updateBounds();

      final Map tileCache = null;

      // Create a list of IsolationFilters from the sphere
      final List<AbstractFeature> filters = new ArrayList<>();
      filters.add(new IsolationFilter(tile));

      // Collect the points per store
      final Map<PersistentMap, List<Point2>> skeleton = LayerExporter.distributeLayersOrdered(filters, list1, list2, error, degenerate, d2, null, 0,
            Node2::new, tileCache);

      if (skeleton == null) {
         return null;
      }

      MutablePoint3d mutablePoint3d = null;

      // Create a list to store the collected points
      final List<Object> list = new ArrayList<>();

      // Iterate over each store
      for (final Map.Entry<PersistentMap, List<Point2>> pair : skeleton.entrySet()) {

         final PersistentMap store = pair.getKey();
         final List<Point2> listPoint2 = pair.getValue();

         if (CollectionUtil.isEmpty(listPoint2)) {
            continue;
         }
         final Document3 doc = store.openStore();

         // Look for the first point having an attribute, to orient the normal
         if (doc != null && mutablePoint3d == null) {
            final InfoList complex = doc.getInfoList();

            if (complex != null) {
               for (final Point2 point2 : listPoint2) {
                  final Attribute comp = complex.get(point2.getGroup());

                  if (comp != null) {
                     mutablePoint3d = AppContext3.transformPoint(comp.getPosition(), doc, document);
                     break;
                  }
               }
            }
         }

         // Get the transform
         final Matrix4Double atransform = AppContext3.getTransform(doc, document);

         // Transform the points into the document
         if (atransform != null) {
            for (final Point2 point2 : listPoint2) {
               final IntersectionResult f0 = IntersectionResult.copyOf(point2);
               f0.transform(atransform);
               list.add(f0);
            }
            continue;
         }
         list.addAll(listPoint2);
      }

      // Minimum number of points kept by the fit
      final int j = Math.max(Config.MIN_PLANE_POINTS, (int) (Config.PLANE_POINT_RATIO * list.size()));
      final PlaneEstimate result = fromPoints(list, j, hemispheres);

      // Check if the result is valid
      if (result != null && result.normal != null) {

         // Check if the normal is snapped
         if (smooth) {

            // Snap the plane estimate normal
            Geometry2.snapNormal(result.normal, Config.NORMAL_SNAP_TOLERANCE);
         }

         // Check if an attribute point was found
         if (mutablePoint3d != null) {
            final Vector3Double v3d = Geometry2.vectorBetween(mutablePoint3d, mutablePoint);

            // If the normal points the same way as that vector, negate the normal
            if (Geometry2.dot((Vector3Base) result.normal, (Vector3Base) v3d) > 0.0) {
               result.normal.negate();
            }
         }

         // Return the resulting PlaneEstimate
         return result;
      }

      // Return null if no valid PlaneEstimate was found
      return null;
   }

   /**
    * From samples.
    * 
    * @param center
    *           the center
    * @param document
    *           the document
    * @param d1
    *           the radius
    * @param list
    *           the points
    * @return the plane estimate
    */
   public static PlaneEstimate fromSamples(@NotNull MutablePoint3d center, Document3 document, double d1, List<Point2> list) {

      // Minimum number of points
      final int resolution = Config.MIN_PLANE_POINTS;

      // Get the points around the center within the given radius
      final List<?> list1 = RegionGraph.samplePoints(center, document, 100, d1, list, resolution);

      if (list1 != null && list1.size() >= resolution) {
         return fromPoints(list1, resolution, false);

      }

      // Log the error
      Log.LOG.error(PlaneEstimate.messages[2]);
      return null;
   }

   /**
    * From seed and center.
    * 
    * @param store
    *           the store
    * @param pt3d
    *           the center
    * @param id1
    *           the id of the attribute used for orientation
    * @param dist1
    *           the radius
    * @param dist2
    *           the minimum number of points
    * @param clear
    *           the cell size
    * @return the plane estimate
    */
   public static PlaneEstimate fromSeedAndCenter(@NotNull PersistentMap store, @NotNull MutablePoint3d pt3d, int id1, double dist1, int dist2, double clear) {

      // Search distance for the nearest cell
      final double errorValue = 30.0 * clear;

      // Open the store
      final Document3 doc = store.openStore();
      InfoList infoList = doc != null ? doc.getInfoList() : null;

      // Collect the points around the center
      final HashMap chunkmap = new HashMap<>();
      final List<PersistentMap> pointlist = new ArrayList<>();
      pointlist.add(store);
      final List islands = LayerExporter.buildFromPoint(pt3d, doc, dist1, null, pointlist, null, false, 0, Node2::new, 0, chunkmap);

      // Invalidate the tiles used for the collection
      SpatialTile.invalidateAll(chunkmap);

      final boolean flag = CollectionUtil.isEmpty(islands);

      if (flag || islands.size() < dist2) {
         Log.LOG.debug(PlaneEstimate.messages[3] + (islands != null ? islands.size() : 0) + "");
         return null;
      }

      // Build RegionGraph from the points
      final RegionGraph graph = new RegionGraph(100, clear, islands, doc);
      graph.build();

      // Retrieve the nearest cell from pt3d at max distance 30*clear
      final Cell cell = graph.findNearestCell(pt3d, errorValue);

      if (cell == null) {
         Log.LOG.debug(PlaneEstimate.messages[6]);
         return null;

      }

      // Run an outline from the found cell
      final FrontierSearch outline = new FrontierSearch(graph, cell);
      final List points = outline.collectOutlines(dist2, dist2);

      if (points == null) {
         return null;
      }

      // Compute equation of the plane fitting the points
      final PlaneEstimate result = fromPoints(points, dist2, false);

      if (result != null && result.normal != null) {

         // Find appropriate orientation
         final Attribute comp = infoList != null ? infoList.get(id1) : null;

         if (comp != null) {

            // Use the attribute position to orient the result's normal
            final Vector3Double v3d = Geometry2.vectorBetween((Tuple3Distance) comp.getAnchor(), (Tuple3Distance) pt3d);

            // Check vector combination
            if (Geometry2.dot((Vector3Base) result.normal, (Vector3Base) v3d) > 0.0) {
               result.normal.negate();
            }

            result.oriented = true;

         }

         return result;
      }

      // Exit the method
      return null;
   }

   /**
    * From a point in the document of a store.
    * 
    * @param center
    *           the center
    * @param d1
    *           the radius
    * @param store
    *           the store
    * @param smooth
    *           whether the normal is snapped
    * @return the plane estimate
    */
   public static PlaneEstimate fromPointInStore(MutablePoint3d center, double d1, PersistentMap store, boolean smooth) {
      if (center != null && store != null) {
         final List<PersistentMap> list = new ArrayList<>();
         list.add(store);
         return fromSceneGeometry(center, store.openStore(), d1, list, 2, null, false, 0, smooth, true);
      }
      return null;
   }

   /**
    * Fits a plane around a point given in the source document, using the geometry of the target document.
    * 
    * @param center
    *           the center in the source document
    * @param direction
    *           the preferred normal direction in the source document
    * @param source
    *           the source document
    * @param target
    *           the target document
    * @param d1
    *           the radius
    * @param list1
    *           the stores to sample
    * @param error
    *           passed to the point collection
    * @param list2
    *           the classifications
    * @param degenerate
    *           passed to the point collection
    * @param d2
    *           passed to the point collection
    * @param smooth
    *           whether the normal is snapped
    * @param hemispheres
    *           whether the fit is refined
    * @param maxError
    *           the maximum fit error
    * @return the plane frame
    */
   public static Frame2 fitPlaneFrame(MutablePoint3d center, Vector3Double direction, Document3 source, Document3 target, double d1,
         List<PersistentMap> list1, int error, List<AbstractFeature> list2, boolean degenerate, int d2, boolean smooth, boolean hemispheres,
         double maxError) {
      final MutablePoint3d targetCenter = AppContext3.transformPoint(center, source, target);
      final Vector3Double targetDirection = AppContext3.transformVector(direction, source, target);
      final PlaneEstimate estimate = fromSceneGeometry(targetCenter, target, d1, list1, error, list2, degenerate, d2, smooth, hemispheres);

      if (estimate != null && estimate.normal != null && !(estimate.error > maxError)) {
         final Vector3Double planeNormal = new Vector3Double(estimate.normal);

         // Orient the normal along the preferred direction
         if (targetDirection != null && Geometry2.dot((Vector3Base) planeNormal, (Vector3Base) targetDirection) < 0.0) {
            planeNormal.negate();
         }

         final Frame2 frame = new Frame2();
         frame.setOrigin((Tuple3d) center);
         frame.setNormal((Vector3Base) planeNormal, false);
         return frame;
      }
      return null;
   }

   /** The Constant messages. */
   private static final String[] messages;

   static {
      // Decode the message table
      final String[] elements = new String[7];
      int index = 0;
      String string = "";
      int stringLen = string.length();
      int segmentLen = 5;
      int key = 86;
      boolean lastPart = false;
      int charIndex = -1;
      if (string.isEmpty()) Arrays.fill(elements, ""); else while (true) {
         charIndex++;
         final char[] chars = string.substring(charIndex, charIndex + segmentLen).toCharArray();
         int i = 0;
         do {
            final int mask;
            switch (i % 7) {
            case 0:
               mask = 5;
               break;
            case 1:
               mask = 24;
               break;
            case 2:
               mask = 84;
               break;
            case 3:
               mask = 14;
               break;
            case 4:
               mask = 125;
               break;
            case 5:
               mask = 42;
               break;
            default:
               mask = 71;
               break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
         } while (i < chars.length);
         elements[index++] = new String(chars).intern();
         charIndex += segmentLen;
         if (charIndex < stringLen) {
            segmentLen = string.charAt(charIndex);
            continue;
         }
         if (lastPart) {
            break;
         }
         lastPart = true;
         string = "";
         stringLen = string.length();
         segmentLen = 17;
         key = 1;
         charIndex = -1;
      }
      messages = elements;
   }

   @Override
   public String toString() {
      if (center != null && normal != null) {
         final double normalX = normal.x;
         final double normalY = normal.y;
         final double normalZ = normal.z;
         final double centerX = center.x;
         final double centerY = center.y;
         final double centerZ = center.z;
         final double errorVal = error;
         return PlaneEstimate.messages[0] + normalX + " " + normalY + " " + normalZ + PlaneEstimate.messages[5] + centerX + " " + centerY + " " + centerZ + PlaneEstimate.messages[1] + errorVal;
      }

      return PlaneEstimate.messages[4];
   }

}
