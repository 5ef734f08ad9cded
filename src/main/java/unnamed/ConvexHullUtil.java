/*
 * Computes 2D convex hulls as lists of indices into the caller's point list, using a gift-wrapping
 * walk in convexHullIndices that the other methods build on. They either turn its indices back
 * into points, pre-filter the input through extremePointFilter and map indices back, strip
 * near-duplicate and nearly collinear vertices from the result, or project 3D data onto a plane
 * and hull the 2D projections. Every method is static and builds new lists, so no state is shared
 * between calls. A null result means no usable polygon was found.
 */
package unnamed;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Vector2Double;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

public class ConvexHullUtil {

  /**
   * A null hull, or one with two or fewer vertices either before or after cleaning, comes back as
   * null.
   */
  public static List<Integer> findConvexPolygon(List<MutablePoint2d> points) {
    List<Integer> constructedPolygon = ConvexHullUtil.convexHullIndices(points);

    if (constructedPolygon == null || constructedPolygon.size() <= 2) {
      return null;
    }

    return ConvexHullUtil.filterPolygonIndices(constructedPolygon, points);
  }

  //Removes near-duplicate and collinear vertices from a hull
  private static List<Integer> filterPolygonIndices(List<Integer> hullPoints,
                                                    List<MutablePoint2d> points) {
    List<Integer> newPolygon = new ArrayList<>();
    newPolygon.add(hullPoints.get(0));
    // Each hull vertex is compared with the last vertex kept, not the previous raw vertex, so a
    // run of points all within EPSILON of each other collapses to its first member.
    MutablePoint2d currentPoint = points.get(newPolygon.get(newPolygon.size() - 1));
    for (int i = 1; i < hullPoints.size(); i++) {
      MutablePoint2d comparisonPoint = points.get(hullPoints.get(i));
      if ((comparisonPoint.x - currentPoint.x) * (comparisonPoint.x - currentPoint.x)
              + (comparisonPoint.y - currentPoint.y) * (comparisonPoint.y - currentPoint.y)
              > Config.EPSILON * Config.EPSILON) {
        newPolygon.add(hullPoints.get(i));
        currentPoint = points.get(newPolygon.get(newPolygon.size() - 1));
      }
    }
    MutablePoint2d initial = points.get(newPolygon.get(0));
    MutablePoint2d last = points.get(newPolygon.get(newPolygon.size() - 1));
    // The hull is a closed loop, so the last kept vertex is also checked against the first, and it
    // is dropped if the two coincide within EPSILON.
    if ((last.x - initial.x) * (last.x - initial.x)
            + (last.y - initial.y) * (last.y - initial.y)
            < Config.EPSILON * Config.EPSILON) {
      newPolygon.remove(newPolygon.size() - 1);
    }
    if (newPolygon.size() <= 2) {
      return null;
    }
    // Direction a is the unit vector of the edge from vertex a to vertex a+1, and the last edge
    // wraps back to vertex 0.
    List<Vector2Double> checkedDirections = new ArrayList<>();
    for (int a = 0; a < newPolygon.size(); a++) {
      MutablePoint2d firstPoint = points.get(newPolygon.get(a));
      MutablePoint2d secondPoint = points.get(newPolygon.get((a + 1) % newPolygon.size()));
      Vector2Double between = new Vector2Double(
              secondPoint.x - firstPoint.x, secondPoint.y - firstPoint.y);
      between.normalize();
      checkedDirections.add(between);
    }
    List<Boolean> notRepeat = new ArrayList<>();
    for (int a = 0; a < newPolygon.size(); a++) {
      notRepeat.add(true);
    }
    // Vertex a sits between edge a-1 and edge a. When those edges are parallel or opposite within
    // EPSILON (|dot| near 1), the vertex adds no corner and is marked for removal. The loop starts
    // at 1, so vertex 0 is never tested and is always kept.
    for (int a = 1; a < checkedDirections.size(); a++) {
      double dot = Geometry2.dotProduct2d(checkedDirections.get(a - 1),
              checkedDirections.get(a));
      if (Math.abs(dot) > 1.0 - Config.EPSILON) {
        notRepeat.set(a, false);
      }
    }
    List<Integer> newHull = new ArrayList<>();
    for (int a = 0; a < newPolygon.size(); a++) {
      if (notRepeat.get(a)) {
        newHull.add(newPolygon.get(a));
      }
    }
    // Removing collinear vertices can leave too few points for a polygon.
    if (newHull.size() <= 2) {
      return null;
    }
    return newHull;
  }

  //Produces a convex polygon from a set of points
  public static List<Integer> hullOfPoints(List<MutablePoint2d> points) {
    if (points != null) {
      // The hull is computed only on the points that survive the filter. Its indices point into
      // that reduced list, so they are translated back through potentialExtrema. For example,
      // potentialExtrema [0,3,7] and hull [2,0,1] give [7,0,3] in the original list.
      List<Integer> potentialExtrema = ConvexHullUtil.extremePointFilter(points);
      List<MutablePoint2d> extremePoints = new ArrayList<>();
      for (int a : potentialExtrema) {
        extremePoints.add(points.get(a));
      }
      List<Integer> newIndices = ConvexHullUtil.convexHullIndices(extremePoints);
      List<Integer> matchedIndices = new ArrayList<>();
      for (int a : newIndices) {
        matchedIndices.add(potentialExtrema.get(a));
      }
      return matchedIndices;
    } else {
      return null;
    }
  }

  //Selects from a list of potential hull points
  //and produces the actual convex polygon they compose
  public static List<MutablePoint2d> selectHullPoints(List<MutablePoint2d> inputs) {
    if (inputs == null) {
      return null;
    }
    // Points come back in hull order, one per index.
    List<Integer> comparedPoints = ConvexHullUtil.convexHullIndices(inputs);
    if (comparedPoints == null) {
      return null;
    }
    List<MutablePoint2d> finalPoints = new ArrayList<>();
    for (int a : comparedPoints) {
      finalPoints.add(inputs.get(a));
    }
    return finalPoints;
  }

  //Produces a list of the indexes of the points
  //that compose a convex polygon producing a convex hull
  public static List<Integer> convexHullIndices(List<MutablePoint2d> points) {
    // Any exception during the scan is logged and turned into a null result.
    try {
      if (points == null) {
        return null;
      }
      List<Integer> indices = new ArrayList<>();
      // Three or fewer points are returned as they are, in input order, with no orientation or
      // duplicate check.
      if (points.size() <= 3) {
        int index = 0;
        for (MutablePoint2d x : points) {
          indices.add(index);
          index++;
        }
        return indices;
      }

      final int initialPoint;
      double minimumY = Double.MAX_VALUE;
      int minimumYPoint = -1;
      // The walk starts at the lowest point by y, which is always a hull vertex. Strict < keeps
      // the earliest index when several points share the minimum y.
      for (int a = 0; a < points.size(); a++) {
        MutablePoint2d first = points.get(a);
        if (first.y < minimumY) {
          minimumY = first.y;
          minimumYPoint = a;
        }
      }
      initialPoint = minimumYPoint;
      indices.add(initialPoint);
      // inHull marks visited points. The start is never marked, so it stays a candidate, and
      // choosing it again closes the loop.
      List<Boolean> inHull = new ArrayList<>();
      for (int a = 0; a < points.size(); a++) {
        inHull.add(false);
      }
      MutablePoint2d earliestPoint = points.get(initialPoint);
      int secInd = -1;
      double connection = Double.NEGATIVE_INFINITY;
      // Every direction from the lowest point has y >= 0, so the largest normalized x picks the
      // smallest angle from the +x axis, and the walk runs counterclockwise. Example: from (0,0),
      // the candidates (1,0), (1,1) and (0,1) give x values of 1, 0.707 and 0, so (1,0) wins.
      // Points equal to the start are skipped, and if every point is, secInd stays -1 and null is
      // returned.
      for (int a = 0; a < points.size(); a++) {
        if (a == initialPoint) {
          continue;
        }
        MutablePoint2d second = points.get(a);
        Vector2Double between = new Vector2Double(
                second.x - earliestPoint.x, second.y - earliestPoint.y);
        if (between.lengthSquared() == 0.0) {
          continue;
        }
        between.normalize();
        if (between.x > connection) {
          connection = between.x;
          secInd = a;
        }
      }
      if (secInd == -1) {
        return null;
      }
      int finalInd = secInd;
      inHull.set(secInd, true);
      indices.add(secInd);

      //Scan
      int prevPoint = initialPoint;
      int currentPoint = secInd;
      while (true) {
        int selectedPoint = -1;
        MutablePoint2d currentParsed = points.get(currentPoint);
        MutablePoint2d prevParsed = points.get(prevPoint);
        double maximumCos = Double.NEGATIVE_INFINITY;
        // Each step picks the unvisited point whose direction from the current point has the
        // largest cosine with the previous edge, which is the smallest left turn. Continuing from
        // (1,0) with base (1,0): (1,1) gives 0, (0,1) gives -0.707 and the start (0,0) gives -1,
        // so (1,1) is next. Ties keep the lowest index.
        Vector2Double baseDir = new Vector2Double(
                currentParsed.x - prevParsed.x, currentParsed.y - prevParsed.y);
        baseDir.normalize();
        for (int a = 0; a < points.size(); a++) {
          if (inHull.get(a)) {
            continue;
          }
          MutablePoint2d third = points.get(a);
          Vector2Double checkDir = new Vector2Double(
                  third.x - currentParsed.x, third.y - currentParsed.y);
          if (checkDir.lengthSquared() == 0.0) {
            continue;
          }
          checkDir.normalize();
          double comparedCos = Geometry2.dotProduct2d(baseDir, checkDir);
          if (comparedCos > maximumCos) {
            maximumCos = comparedCos;
            selectedPoint = a;
          }
        }
        // The walk ends only when the start is selected again.
        if (selectedPoint == initialPoint) {
          break;
        }
        prevPoint = currentPoint;
        currentPoint = selectedPoint;
        inHull.set(selectedPoint, true);
        indices.add(selectedPoint);
      }
      return indices;
    } catch (Exception e) {
      Log.LOG.error(Log.describe(e));
      return null;
    }
  }

  //Discards points that lie strictly inside the box spanned by the diagonal extremes
  private static List<Integer> extremePointFilter(List<MutablePoint2d> points) {
    List<Integer> extremePoints = new ArrayList<>();
    // Four tracked points set a box in which minimumDiff and maximumDiff bound x, and minimumSum
    // and maximumSum bound y.
    MutablePoint2d minimumXandY = new MutablePoint2d();
    MutablePoint2d maximumXnMinY = new MutablePoint2d();
    MutablePoint2d minimumXnMaxY = new MutablePoint2d();
    MutablePoint2d maximumXandY = new MutablePoint2d();
    Vector2Double positiveDiag = new Vector2Double(1.0, 1.0);
    positiveDiag.normalize();
    Vector2Double negativeDiag = new Vector2Double(1.0, -1.0);
    negativeDiag.normalize();
    double minimumDiff = 0.0;
    double maximumDiff = 0.0;
    double minimumSum = 0.0;
    double maximumSum = 0.0;
    int index = 0;
    boolean first = true;
    for (MutablePoint2d a : points) {
      double dotPositive = a.x + a.y;
      double dotNegative = a.x - a.y;
      // The first point seeds all four tracked points and shrinks the box to that single point.
      // The next point can then never lie strictly inside it, so it is always kept.
      if (first) {
        minimumXandY.set(a);
        maximumXnMinY.set(a);
        minimumXnMaxY.set(a);
        maximumXandY.set(a);
        minimumDiff = a.x;
        maximumDiff = a.x;
        minimumSum = a.y;
        maximumSum = a.y;
        first = false;
        extremePoints.add(index);
      } else if (!(a.x > minimumDiff) || !(a.x < maximumDiff) ||
              !(a.y > minimumSum) || !(a.y < maximumSum)) {
        // A point not strictly inside the current box is kept as a candidate. It may replace any
        // tracked point, judged by comparing its x+y or x-y with that point's x-y.
        extremePoints.add(index);
        if (dotNegative > minimumXandY.x - minimumXandY.y) {
          minimumXandY.set(a);
        }
        if (dotPositive > maximumXnMinY.x - maximumXnMinY.y) {
          maximumXnMinY.set(a);
        }
        if (dotNegative < minimumXnMaxY.x - minimumXnMaxY.y) {
          minimumXnMaxY.set(a);
        }
        if (dotPositive < maximumXandY.x - maximumXandY.y) {
          maximumXandY.set(a);
        }
        // The box is rebuilt from the tracked points' coordinates after each kept point. If a
        // lower bound ends up above its upper bound, the box is empty and rejects nothing.
        minimumDiff = Math.max(minimumXnMaxY.x, maximumXandY.x);
        maximumDiff = Math.min(minimumXandY.x, maximumXnMinY.x);
        minimumSum = Math.max(minimumXandY.y, maximumXandY.y);
        maximumSum = Math.min(maximumXnMinY.y, minimumXnMaxY.y);
      }
      index++;
    }
    // A second pass against the final box drops candidates that were kept early but lie strictly
    // inside it. An empty input yields an empty list.
    List<Integer> cleaned = new ArrayList<>();
    for (int a : extremePoints) {
      MutablePoint2d check = points.get(a);
      if (!(check.x > minimumDiff && check.x < maximumDiff &&
              check.y > minimumSum && check.y < maximumSum)) {
        cleaned.add(a);
      }
    }
    extremePoints.clear();
    extremePoints = null;
    return cleaned;
  }

  //Projects the inputs onto a plane facing the target and returns
  //the inputs whose projections form the convex hull
  public static List<MutablePoint3d> projectPointsOntoPlane(List<?> inputSpheres,
                                                            MutablePoint3d target) {
    // The plane passes through the point at lerp 0.5 between the inputs' centroid and the target,
    // and its normal points from the target toward that point.
    MutablePoint3d planeCentre = Geometry2.lerp(Polygons.centroid(inputSpheres),
            target, 0.5);
    Vector3Double zeroedNormal = new Vector3Double(
            planeCentre.x - target.x,
            planeCentre.y - target.y,
            planeCentre.z - target.z);
    zeroedNormal.normalize();
    // Frame2, built from the normal, supplies two in-plane axes, U and V, which serve as the 2D
    // coordinates.
    Frame2 rotFrame = new Frame2();
    rotFrame.setFromNormal(zeroedNormal, false);
    Vector3Float axisU = rotFrame.getAxisU();
    Vector3Float axisV = rotFrame.getAxisV();
    List<MutablePoint2d> projectedPoints = new ArrayList<>();
    // The predicate is tested on each element with writeLocation as its output. The buffer is read
    // only when the test returns true, and without a predicate nothing can be read, so null is
    // returned.
    BiPredicate valueExtractor = CollectionUtil.predicateFor(inputSpheres);
    if (valueExtractor == null) {
      return null;
    }
    double[] writeLocation = new double[3];
    // Each accepted element is projected onto the plane, and its offset from the plane centre is
    // dotted with U and V to give 2D coordinates. The one buffer is reused for every element.
    inputSpheres.forEach(x -> {
      if (valueExtractor.test(x, writeLocation)) {
        MutablePoint3d planeProjection = Geometry2.projectPoint(
                new MutablePoint3d(writeLocation),
                planeCentre, zeroedNormal, null);
        Vector3Double shift = new Vector3Double(
                planeProjection.x - planeCentre.x,
                planeProjection.y - planeCentre.y,
                planeProjection.z - planeCentre.z);
        double a = Geometry2.dotProduct(shift, axisU);
        double b = Geometry2.dotProduct(shift, axisV);
        projectedPoints.add(new MutablePoint2d(a, b));
      }
    });
    // Hull indices are read back through the extractor, so the result holds the 3D positions
    // rather than their projections.
    List<Integer> pointIndices = ConvexHullUtil.convexHullIndices(projectedPoints);
    List<MutablePoint3d> actualPoints = new ArrayList<>();
    for (int a : pointIndices) {
      if (valueExtractor.test(inputSpheres.get(a), writeLocation)) {
        actualPoints.add(new MutablePoint3d(writeLocation));
      }
    }
    return actualPoints;
  }
}
