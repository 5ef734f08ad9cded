/*
 * Traces an open polyline across a model surface by repeatedly sampling the points in a box ahead
 * of the current tip, fitting a line through them and stepping along that line.
 * traceContourDetailed drives the loop: sampleRing isolates and collects the points, findNextPoint
 * and findTangentPoint choose the next direction and step length, and emitTraces pushes the
 * growing path into a live Feature2 after each step. When no fit is found the tracer advances
 * blindly, and a long enough blind gap either triggers one reverse retry or ends the trace.
 * analyzeShape finds a surface hit, traces from it both ways along the hit's normal and joins the
 * two results into one styled feature. The corner-pruning and direction-averaging helpers classify
 * turns along a run of points by comparing cross and dot products of consecutive edges.
 */
package unnamed;

import java.util.Arrays;

import filter.IsolationFilter;
import filter.IsolationMode;

import geometry.MutablePoint2f;
import geometry.MutablePoint3d;
import geometry.Point3Base;
import geometry.Tuple3Base;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;
import geometry.Vector4Double;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;

public class ContourPlanner {

  /**
   * Upper bound on iterations of the tracing loop; once 50 steps have run, the trace is finished
   * with whatever points were gathered.
   */
  private static final int LIMIT = 50;

  /**
   * Tags stored as the third element of each path entry: ZERO marks the start point, ONE a point
   * reached through a successful line fit, and TWO a blind straight advance. The gap filter in
   * traceContourDetailed drops only TWO entries.
   */
  private static final int ZERO = 0;

  private static final int ONE = 1;

  private static final int TWO = 2;

  /**
   * 360 points around a circle; findTangentPoint scales them by the radius to probe the region
   * graph on a ring around the tip.
   */
  private static final List<MutablePoint2f> DIRECTIONS;

  /**
   * Unit vectors built from the vertices of a level-2 icosphere in the static initializer.
   */
  private static final List<Vector3Double> NORMALS;

  /**
   * Table of 31 texts indexed by position, used as log message fragments and as result property
   * keys in analyzeShape.
   */
  private static final String[] messages;

  static {
    final String[] decoded = new String[31];
    int count = 0;
    // the message table is packed in two parts, each chunk preceded by its length
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '5';
    int position = -1;
    int key = 53;
    boolean lastPart = false;
    if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
      position++;
      final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        final int mask;
        switch (index % 7) {
          case 0:
            mask = 104;
            break;
          case 1:
            mask = 63;
            break;
          case 2:
            mask = 82;
            break;
          case 3:
            mask = 11;
            break;
          case 4:
            mask = 100;
            break;
          case 5:
            mask = 116;
            break;
          default:
            mask = 46;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      lastPart = true;
      packed = "";
      packedLength = packed.length();
      chunkLength = '/';
      position = -1;
      key = 87;
    }
    messages = decoded;
    DIRECTIONS = GeometryUtil2.circlePoints(360);
    NORMALS = new ArrayList<Vector3Double>();
    final MutablePoint3d[] vertices = IcosphereFactory.createIcosphere(2).vertices;
    Vector3Double temp;
    // Each icosphere vertex is copied into a new vector and normalized, so every stored entry has
    // unit length.
    for (final MutablePoint3d vertex : vertices) {
      temp = new Vector3Double(vertex);
      temp.normalize();
      NORMALS.add(temp);
    }
  }

  /**
   * Walks the samples in reverse and forms an edge between each consecutive pair, then a cross and
   * a dot product for each pair of consecutive edges. A corner is a turn when the absolute dot is
   * below the cosine of angleLimit. The first turn is tagged 2, and each later turn is tagged 1 or
   * -1 depending on whether its cross product points the same way as the previous turn's. Samples
   * at the indices mapped from -1 turns are dropped. Lists of three or fewer samples, or lists
   * CollectionUtil.isEmpty reports empty, come back unchanged.
   */
  private static List<Pair<MutablePoint3d, Double>> pruneCorners(final List<Pair<MutablePoint3d, Double>> samples, final double angleLimit) {
    if (!CollectionUtil.isEmpty(samples) && samples.size() > 3) {
      final int capacity = samples.size();
      final double cosLimit = Math.cos(angleLimit);
      // collect the points in reverse order
      final List<MutablePoint3d> points = new ArrayList<MutablePoint3d>();
      for (int i = 0; i < capacity; i++) {
        final int index = capacity - 1 - i;
        final Pair<MutablePoint3d, Double> sample = samples.get(index);
        final MutablePoint3d point = sample.getKey();
        points.add(point);
      }
      // compute the directional edges
      final List<Vector3Double> edges = new ArrayList<Vector3Double>();
      for (int i = 0; i < points.size() - 1; i++) {
        edges.add(Geometry2.difference(points.get(i + 1), points.get(i)));
      }
      // compute the resulting plane normals and angles between the edges around the loop
      final List<Vector3Double> normals = new ArrayList<Vector3Double>();
      final List<Double> angles = new ArrayList<Double>();
      for (int i = 0; i < edges.size() - 1; i++) {
        normals.add(Geometry2.cross(edges.get(i + 1), edges.get(i)));
        angles.add(Geometry2.dot(edges.get(i + 1), edges.get(i)));
      }
      // classify the corners: 0 straight, 2 first corner, 1 same turn, -1 opposite turn
      final List<Integer> clusters = new ArrayList<Integer>();
      Vector3Double normal = null;
      for (int i = 0; i < normals.size(); i++) {
        int cluster = 0;
        if (Math.abs(angles.get(i)) < cosLimit) {
          if (normal == null) {
            cluster = TWO;
          } else {
            final double dot = Geometry2.dot(normal, normals.get(i));
            if (dot > 0) {
              cluster = 1;
            } else {
              cluster = -1;
            }
          }
          // normal changes only on a turn, so each turn is compared with the latest earlier turn,
          // not with the corner just before it.
          normal = normals.get(i);
        }
        clusters.add(cluster);
      }
      final boolean[] remove = new boolean[capacity];
      for (int i = 0; i < normals.size(); i++) {
        // Corner i lies between reversed edges i and i+1, and its flag is written at original
        // index capacity-1-i. With five samples there are four edges and three corners, so only
        // original indices 4, 3 and 2 can be marked.
        final int index = capacity - 1 - i;
        if (clusters.get(i) == -1) {
          remove[index] = true;
        }
      }
      final List<Pair<MutablePoint3d, Double>> prunes = new ArrayList<Pair<MutablePoint3d, Double>>();
      // Survivors are copied in their original, unreversed order.
      for (int i = 0; i < remove.length; i++) {
        if (!remove[i]) {
          prunes.add(samples.get(i));
        }
      }
      return prunes;
    } else {
      return samples;
    }
  }

  /**
   * Same turn classification and removal as pruneCorners, applied to the surface origins of
   * Cluster samples instead of the points of point/value pairs.
   */
  private static List<Cluster> pruneCornerSamples(final List<Cluster> samples, final double angleLimit) {
    if (!CollectionUtil.isEmpty(samples) && samples.size() > 3) {
      final int capacity = samples.size();
      final double cosLimit = Math.cos(angleLimit);
      // collect the points in reverse order
      final List<MutablePoint3d> points = new ArrayList<MutablePoint3d>();
      for (int i = 0; i < capacity; i++) {
        final int index = capacity - 1 - i;
        final Cluster sample = samples.get(index);
        final MutablePoint3d point = sample.getSurface().getOrigin();
        points.add(point);
      }
      // compute the directional edges
      final List<Vector3Double> edges = new ArrayList<Vector3Double>();
      for (int i = 0; i < points.size() - 1; i++) {
        edges.add(Geometry2.difference(points.get(i + 1), points.get(i)));
      }
      // compute the resulting plane normals and angles between the edges around the loop
      final List<Vector3Double> normals = new ArrayList<Vector3Double>();
      final List<Double> angles = new ArrayList<Double>();
      for (int i = 0; i < edges.size() - 1; i++) {
        normals.add(Geometry2.cross(edges.get(i + 1), edges.get(i)));
        angles.add(Geometry2.dot(edges.get(i + 1), edges.get(i)));
      }
      // classify the corners: 0 straight, 2 first corner, 1 same turn, -1 opposite turn
      final List<Integer> clusters = new ArrayList<Integer>();
      Vector3Double normal = null;
      for (int i = 0; i < normals.size(); i++) {
        int cluster = 0;
        if (Math.abs(angles.get(i)) < cosLimit) {
          if (normal == null) {
            cluster = TWO;
          } else {
            final double dot = Geometry2.dot(normal, normals.get(i));
            if (dot > 0) {
              cluster = 1;
            } else {
              cluster = -1;
            }
          }
          normal = normals.get(i);
        }
        clusters.add(cluster);
      }
      final boolean[] remove = new boolean[capacity];
      for (int i = 0; i < normals.size(); i++) {
        final int index = capacity - 1 - i;
        if (clusters.get(i) == -1) {
          remove[index] = true;
        }
      }
      final List<Cluster> prunes = new ArrayList<Cluster>();
      for (int i = 0; i < remove.length; i++) {
        if (!remove[i]) {
          prunes.add(samples.get(i));
        }
      }
      return prunes;
    } else {
      return samples;
    }
  }

  /**
   * Estimates a direction for the trailing end of a run of clusters. An empty list gives null, and
   * one sample gives its surface normal. Two samples give the difference of their origins. Three
   * samples give the normalized sum of the two successive direction vectors.
   */
  private static Vector3Double averageNormal(final List<Cluster> samples) {
    if (CollectionUtil.isEmpty(samples)) {
      return null;
    } else if (samples.size() == 1) {
      return samples.get(0).getSurface().getNormal();
    } else if (samples.size() == TWO) {
      return Geometry2.difference(samples.get(0).getSurface().getOrigin(), samples.get(1).getSurface().getOrigin());
    } else if (samples.size() == 3) {
      final Vector3Double v1 = Geometry2.direction((Tuple3Distance) samples.get(0).getSurface().getOrigin(), (Tuple3Distance) samples.get(1).getSurface().getOrigin());
      final Vector3Double v2 = Geometry2.direction((Tuple3Distance) samples.get(1).getSurface().getOrigin(), (Tuple3Distance) samples.get(2).getSurface().getOrigin());
      final Vector3Double result = new Vector3Double(v1.x + v2.x, v1.y + v2.y, v1.z + v2.z);
      result.normalize();
      return result;
    }
    final int capacity = samples.size();
    boolean done = false;
    // For four or more samples, the last four origins are taken walking backwards from the end,
    // and their spacing is summed into distance.
    final int count = 4;
    // cosine of 10 degrees
    final double cosLimit = Math.cos(0.17453292519943295);
    final double corridor = 10;
    double radiusSum = 0;
    for (final Cluster sample : samples) {
      radiusSum += sample.radius;
    }
    // The backward search stops once the walked distance exceeds ten times the mean cluster
    // radius; with a mean radius of 0.5, that is 5.0.
    final double corridorLimit = corridor * (radiusSum / samples.size());
    double distance = 0.0;
    // start with the last points, walking backwards
    final List<MutablePoint3d> points = new ArrayList<MutablePoint3d>();
    int index = capacity - 1;
    for (int i = 0; i < count; i++) {
      points.add(samples.get(index).getSurface().getOrigin());
      if (i > 0) {
        distance += Geometry2.distance((Tuple3Distance) points.get(i - 1), (Tuple3Distance) points.get(i));
      }
      // After this loop, index points at the sample just before the four already taken. With
      // exactly four samples it is -1, and the extension loop returns on its first pass.
      index--;
    }
    // compute the directional edges
    final List<Vector3Double> edges = new ArrayList<Vector3Double>();
    for (int i = 0; i < points.size() - 1; i++) {
      edges.add(Geometry2.difference(points.get(i + 1), points.get(i)));
    }
    // compute the resulting plane normals and angles between the edges
    final List<Vector3Double> normals = new ArrayList<Vector3Double>();
    final List<Double> angles = new ArrayList<Double>();
    for (int i = 0; i < edges.size() - 1; i++) {
      normals.add(Geometry2.cross(edges.get(i + 1), edges.get(i)));
      angles.add(Geometry2.dot(edges.get(i + 1), edges.get(i)));
    }
    final List<Integer> clusters = new ArrayList<Integer>();
    Vector3Double normal = null;
    for (int i = 0; i < normals.size(); i++) {
      int cluster = 0;
      if (Math.abs(angles.get(i)) < cosLimit) {
        if (normal == null) {
          cluster = TWO;
        } else {
          final double dot = Geometry2.dot(normal, normals.get(i));
          if (dot > 0) {
            cluster = 1;
          } else {
            cluster = -1;
          }
        }
        normal = normals.get(i);
      }
      clusters.add(cluster);
    }
    // A same-direction turn (tag 1) among the first corners ends the search with the first
    // sample's surface normal; a lone first turn (tag 2) does not.
    for (int i = 0; i < clusters.size(); i++) {
      if (clusters.get(i) == 1) {
        return samples.get(0).getSurface().getNormal();
      }
    }
    // extend backwards until a turn is found or the corridor is exceeded
    while (!done) {
      // index is decremented before use. The walk ends when samples run out or the corridor is
      // exceeded, returning the difference between the farthest point reached and points.get(0),
      // the newest sample's origin.
      if (--index < 0 || distance > corridorLimit) {
        return Geometry2.difference(points.get(points.size() - 1), points.get(0));
      }
      points.add(samples.get(index).getSurface().getOrigin());
      distance += Geometry2.distance((Tuple3Distance) points.get(points.size() - 1), (Tuple3Distance) points.get(points.size() - 2));
      edges.add(Geometry2.difference(points.get(points.size() - 1), points.get(points.size() - 2)));
      normals.add(Geometry2.cross(edges.get(edges.size() - 1), edges.get(edges.size() - 2)));
      angles.add(Geometry2.dot(edges.get(edges.size() - 1), edges.get(edges.size() - 2)));
      int cluster = 0;
      if (Math.abs(angles.get(normals.size() - 1)) < cosLimit) {
        final Vector3Double next = normals.get(normals.size() - 1);
        if (normal == null) {
          // In the extension, a first turn is tagged 1 rather than 2, so a turn found here when
          // none was seen earlier returns at once.
          cluster = 1;
        } else {
          final double dot = Geometry2.dot(normal, next);
          if (dot > 0) {
            cluster = 1;
          } else {
            cluster = -1;
          }
        }
        normal = next;
      }
      clusters.add(cluster);
      if (clusters.get(clusters.size() - 1) == 1) {
        // On a turn, the newest point added is left out: the result is the difference between the
        // point before it and points.get(0).
        return Geometry2.difference(points.get(points.size() - 2), points.get(0));
      }
    }
    return Geometry2.difference(points.get(points.size() - 1), points.get(0));
  }

  public static Feature2 traceContour(final MutablePoint3d originPoint, final Vector3Double originNormal, final double radius, final AppState appState, final int tolerance, final Path directory, final String contourLabel, final Map<SpatialTile, SpatialTile> cache, final boolean style, final Item item) {
    // Delegates with collectSamples set to false and passes every other argument through
    // unchanged.
    return traceContourDetailed(originPoint, originNormal, radius, appState, tolerance, directory, contourLabel, cache, style, item, false);
  }

  /**
   * Without samples, the pose starts at originPoint advanced tolerance*radius along originNormal.
   * With samples, the direction comes from averageNormal, and the start is the last sample's point
   * advanced by radius and then by tolerance*radius along that direction.
   */
  private static Frame2 buildStartPose(final List<Cluster> samples, final MutablePoint3d originPoint, final Vector3Double originNormal, final double radius, final int tolerance) {
    final Cluster lastSample = CollectionUtil.isEmpty(samples) ? null : samples.get(samples.size() - 1);
    final Vector3Double ringNormal = lastSample == null ? originNormal : averageNormal(samples);
    final MutablePoint3d anchorPoint = lastSample == null ? null : lastSample.toPoint3();
    final MutablePoint3d startPoint = Geometry2.advance(anchorPoint == null ? originPoint : Geometry2.advance(anchorPoint, ringNormal, radius), ringNormal, tolerance * radius);
    final Frame2 startFrame = new Frame2();
    startFrame.setOrigin((Tuple3d) startPoint);
    final Vector3Base startNormal = ringNormal;
    startFrame.setNormal(startNormal, false);

    return startFrame;
  }

  public static Feature2 traceContourDetailed(final MutablePoint3d originPoint, final Vector3Double originNormal, final double scale, final AppState appState, final int tolerance, final Path directory, final String contourLabel, final Map<SpatialTile, SpatialTile> cache, final boolean style, final Item item, final boolean collectSamples) {
    final double EPSILON = 0.1D;
    final double interval = 3.0;
    final double QMIN_THRESHOLD = 0.8;
    final int spanLimit = 8;
    final double cosLimit = Math.cos(Geometry2.toRadians(45.0f));
    final double initialStepAngle = Geometry2.toRadians(5.0f);
    final double stepAngle = Geometry2.toRadians(5.0f);
    // (3.0 - 0.8) / 8 = 0.275 is the amount by which findNextPoint shortens each successive
    // step-length try.
    final double unitCount = (interval - QMIN_THRESHOLD) / spanLimit;

    final Document3 doc = appState.getDocument();
    int counter = 0;
    boolean done = false;
    Vector3Double normal = originNormal;
    MutablePoint3d point = originPoint;
    // magnitude never changes, so every path entry carries the same second value, and the mean
    // computed at the end equals scale.
    final double magnitude = scale;
    // A trace gives up once consecutive blind advances add up to more than six times the
    // magnitude.
    final double sweepLimit = 6.0;
    double noDistance = 0;
    List<Triple<MutablePoint3d, Double, Integer>> backup = null;
    final Map<Object, Object> metricCache = new HashMap<Object, Object>();
    List<Triple<MutablePoint3d, Double, Integer>> sequences = new ArrayList<Triple<MutablePoint3d, Double, Integer>>();
    // The start entry is tagged ZERO, so the gap filter, which drops only TWO entries, keeps it.
    sequences.add(new Triple<MutablePoint3d, Double, Integer>(point, magnitude, ZERO));
    Feature2 feature = null;
    Feature2 result = null;

    // sample, move, rotate, repeat
    while (true) {
      if (done || counter >= LIMIT) {
        // On finish, the exclusion feature, if one exists, is released. When styling is on and the
        // live styled feature exists, that feature is returned; otherwise a new open feature is
        // built from the path points, with the mean magnitude as its length.
        if (feature != null) {
          appState.release(feature);
        }
        final String summary = !CollectionUtil.isEmpty(sequences) ? messages[20] + sequences.size() : "";
        Log.LOG.debug(messages[1] + contourLabel + messages[17] + summary);
        final List<MutablePoint3d> points = new ArrayList<MutablePoint3d>();
        double total = 0.0;
        for (final Triple<MutablePoint3d, Double, Integer> entry : sequences) {
          points.add(entry.getFirst());
          total += entry.getSecond();
        }
        final double median = total / sequences.size();
        if (style && result != null) {
          return result;
        }
        final Feature2 trace = new Feature2(null, doc);
        trace.setClosed(false);
        trace.setPoints(points);
        trace.setLength(median, false);
        trace.setLabel(contourLabel, false);
        trace.finish();
        return trace;
      }
      counter++;
      Log.LOG.debug(messages[13] + counter);
      // Each sampling box reaches span = 3 * magnitude ahead of the tip, and the same span is the
      // length of a blind step.
      final double span = interval * magnitude;
      final List<Point2> perimeter = sampleRing(point, normal, appState, magnitude, span, cache);
      if (CollectionUtil.isEmpty(perimeter)) {
        // nothing in front: move straight ahead
        point = Geometry2.advance(point, normal, span);
        sequences.add(new Triple<MutablePoint3d, Double, Integer>(point, magnitude, TWO));
        // noDistance counts blind distance since the last fitted step; a successful fit resets it
        // to zero.
        noDistance += span;
        Log.LOG.debug(messages[25] + String.valueOf(normal) + messages[18] + noDistance + "");
      } else {
        Triple<Vector3Double, Double, Double> triple = null;
        try {
          final List<Vector3Double> directions = new ArrayList<Vector3Double>();
          directions.add(normal);
          final boolean strictRotation = false;
          // Fanning needs at least four entries, so that the last three points define two segments
          // whose turn can be measured.
          if (sequences.size() > 3) {
            // add candidate directions fanned around the last turn
            final Triple<MutablePoint3d, Double, Integer> last = sequences.get(sequences.size() - 1);
            final Triple<MutablePoint3d, Double, Integer> second = sequences.get(sequences.size() - 2);
            final Triple<MutablePoint3d, Double, Integer> third = sequences.get(sequences.size() - 3);
            final MutablePoint3d lastPoint = last.getFirst();
            final MutablePoint3d secondPoint = second.getFirst();
            final MutablePoint3d thirdPoint = third.getFirst();
            final Vector3Double turn = Geometry2.difference(secondPoint, lastPoint);
            // The rotation between the last two segments is read as an axis in x, y, z and an
            // angle in w.
            final Vector4Double rotation = TransformUtil.rotationBetween(Geometry2.difference(thirdPoint, secondPoint), turn);
            if (rotation != null) {
              final double angle = rotation.w;
              final Vector3Double axis = new Vector3Double(rotation.x, rotation.y, rotation.z);
              if (Math.abs(angle) > initialStepAngle) {
                // Directions are fanned in 5° steps on both sides of the latest segment, out to
                // just under twice the last turn angle. Example: a 20° turn gives steps = 40 / 5 =
                // 8, so j runs from 1 to 7, and 14 directions from ±5° to ±35° are queued after
                // the current normal.
                final int steps = (int) (Math.abs(2.0 * angle) / stepAngle);
                if (steps > 0) {
                  for (int j = 1; j < steps; j++) {
                    directions.add(TransformUtil.rotateAbout(turn, axis, j * stepAngle));
                    directions.add(TransformUtil.rotateAbout(turn, axis, -j * stepAngle));
                  }
                }
              }
            }
          }
          // The current normal is tried first. The first direction whose fit succeeds becomes the
          // new normal, and the point moves by the fit's third value, the farthest sample
          // projection.
          for (final Vector3Double direction : directions) {
            triple = findNextPoint(point, direction, perimeter, magnitude, interval, unitCount, spanLimit, cosLimit, strictRotation);
            if (triple != null) {
              normal = triple.getFirst();
              point = Geometry2.advance(point, normal, triple.getThird().doubleValue());
              sequences.add(new Triple<MutablePoint3d, Double, Integer>(point, magnitude, ONE));
              noDistance = 0.0;
              break;
            }
          }
        } catch (final Exception exception) {
          // A failure while searching is logged; if triple is still null, the step falls through
          // to the blind advance below.
          Log.LOG.error(messages[19]);
          Log.LOG.error(Log.getStackTrace(exception));
        }
        if (triple == null) {
          point = Geometry2.advance(point, normal, span);
          sequences.add(new Triple<MutablePoint3d, Double, Integer>(point, magnitude, TWO));
          noDistance += span;
          Log.LOG.debug(messages[26] + String.valueOf(normal) + messages[23] + noDistance + "");
        }
      }
      // 3m + 3m equals 6m exactly in floating point, so two blind steps are not enough: the third
      // consecutive blind advance, at 9 magnitudes, trips this check.
      if (noDistance > sweepLimit * magnitude) {
        Log.LOG.debug(messages[11]);
        // remove the straight advances trailing the gap
        final List<Triple<MutablePoint3d, Double, Integer>> segment = new ArrayList<Triple<MutablePoint3d, Double, Integer>>();
        for (final Triple<MutablePoint3d, Double, Integer> point1 : sequences) {
          if (point1.getThird().intValue() == TWO) {
            continue;
          }
          segment.add(point1);
        }
        sequences = segment;
        // Only one reversal is allowed. backup is set on the first gap, and a later gap ends the
        // trace, keeping the backup when it holds more entries than the reverse run.
        if (backup == null && sequences.size() > 2) {
          // retry once in the reverse direction, keeping the current run as a fallback
          Log.LOG.debug(messages[14]);
          backup = new ArrayList<Triple<MutablePoint3d, Double, Integer>>();
          backup.addAll(sequences);
          final MutablePoint3d lastPoint = sequences.get(sequences.size() - 1).getFirst();
          // The last fitted point is removed. The new heading is the Geometry2.difference of the
          // second-last and last remaining entries, and the restart point comes from
          // Geometry2.intersectPlane with that heading through the previous entry.
          sequences.remove(sequences.size() - 1);
          final double reset = 0.0;
          final Triple<MutablePoint3d, Double, Integer> last = sequences.get(sequences.size() - 1);
          final Triple<MutablePoint3d, Double, Integer> previous = sequences.get(sequences.size() - 2);
          normal = Geometry2.difference(previous.getFirst(), last.getFirst());
          point = Geometry2.intersectPlane(lastPoint, normal, (Tuple3Distance) previous.getFirst(), normal);
          sequences.add(new Triple<MutablePoint3d, Double, Integer>(point, magnitude, TWO));
          // The restart counts as one blind span, so two further consecutive blind advances end
          // the trace.
          noDistance = reset + span;
        } else {
          if (backup != null && backup.size() > sequences.size()) {
            sequences = backup;
          }
          done = true;
        }
      }
      Log.LOG.debug(messages[16] + sequences.size() + messages[27] + String.valueOf(normal));
      // After every step, the styled feature is refreshed with the current path. reduce is false
      // here, so this call creates no exclusion mask, and traces[1] is just the feature passed in.
      final Feature2[] traces = emitTraces(sequences, result, feature, contourLabel, appState, style, item, true, EPSILON, false);
      if (traces != null) {
        result = traces[0];
        feature = traces[1];
        Log.LOG.debug(messages[0] + traces[0].getCount() + messages[28]);
      }
    }
  }

  /**
   * Builds a frame at the tip facing fore and has ChangeResult.create describe a box 3*radius wide
   * on both lateral axes, reaching from 0 to scale ahead. The box is isolated in the app state,
   * the model points inside it are collected through LayerExporter with the shared tile cache, and
   * then the isolation is released; collection runs between these two calls. A null app state, tip
   * or direction returns null, which the caller passes to CollectionUtil.isEmpty.
   */
  private static List<Point2> sampleRing(final MutablePoint3d tip, final Vector3Double fore, final AppState appState, final double radius, final double scale, final Map<SpatialTile, SpatialTile> cache) {
    final double fov = 3 * radius;
    if (appState == null || tip == null || fore == null) {
      return null;
    }
    final Document3 doc = appState.getDocument();
    final Frame2 oldFrame = new Frame2();
    oldFrame.setOrigin((Tuple3d) tip);
    oldFrame.setNormal((Vector3Base) fore, false);
    // isolate a box in front of the tip and collect the samples inside it
    final ChangeResult pick = ChangeResult.create(oldFrame, doc, -fov / 2.0, -fov / 2.0, 0.0, fov / 2.0, fov / 2.0, scale, "", 0.0f, false, false, false, false, false);

    final List<IsolationFilter> filters = new ArrayList<IsolationFilter>();
    filters.add(new IsolationFilter(pick, doc));
    appState.isolate(pick, doc, IsolationMode.ISOLATE);
    final List<Point2> offsetSamples = LayerExporter.collectFromModel(appState, doc, 2, null, 0, Node2::new, cache);
    appState.release(pick);
    return offsetSamples;
  }

  private static Triple<Vector3Double, Double, Double> findNextPoint(final MutablePoint3d major, final Vector3Double minor, final List<Point2> candidates, final double radius, final double count, final double divider, final int limit, final double threshold, final boolean normalInfluence) {
    // Tries up to limit step lengths, each factor = (count - j*divider) * radius. With the
    // caller's 3.0, 0.275 and 8, that is 3.0, 2.725 and so on down to 1.075 times the radius. The
    // first fit whose direction passes Geometry2.withinAngle against minor with the threshold is
    // returned. Fits that turn too far are logged, and the next, shorter length is tried. The
    // result is null if none passes.
    for (int j = 0; j < limit; j++) {
      final double factor = (count - j * divider) * radius;
      final Triple<Vector3Double, Double, Double> triple = findTangentPoint(major, minor, candidates, radius, factor, normalInfluence);
      if (triple != null) {
        // only accept directions within the angle limit of the current one
        final boolean sameOrientation = Geometry2.withinAngle((Tuple3Base) triple.getFirst(), minor, threshold, false);
        if (sameOrientation) {
          return triple;
        } else {
          Log.LOG.debug(messages[29]);
        }
      }
    }
    return null;
  }

  private static Triple<Vector3Double, Double, Double> findTangentPoint(final MutablePoint3d origin, final Vector3Double normal, final List<Point2> samples, final double radius, final double magnitude, final boolean normalInfluence) {
    final double epsilon = 0.00001;
    if (CollectionUtil.isEmpty(samples) || origin == null || normal == null) {
      return null;
    }
    // The frame uses the normal as its first axis, so a sample's x coordinate is its distance
    // ahead of the origin.
    final Vector3Double[] united = Frame2.basisFor(normal, false);
    final Vector3Double fore = normal;
    final Vector3Double right = united[0];
    final Vector3Double above = united[1];
    // transform the samples into the frame coords
    final Frame2 frame = new Frame2();
    frame.setOrigin((Tuple3d) origin);
    frame.setAxes(fore, right, false, false);
    final List<Point2> localPoints = new ArrayList<Point2>();
    double startDistance = Double.POSITIVE_INFINITY;
    double endDistance = Double.NEGATIVE_INFINITY;
    for (final Point2 sample : samples) {
      final MutablePoint3d point = sample.toPoint3d();
      final double x = frame.coordX((Tuple3Distance) point);
      final double y = frame.coordY(point);
      final double z = frame.coordZ(point);
      // keep only samples between the origin and the magnitude along the normal
      if (x < 0 || x > magnitude) {
        continue;
      }
      if (x < startDistance) {
        startDistance = x;
      }
      if (x > endDistance) {
        endDistance = x;
      }
      localPoints.add(new Vec3(x, y, z));
    }
    // hull is the same list object as localPoints, so the neighbor groups below are appended to it
    // directly.
    final List<Point2> hull = localPoints;
    if (normalInfluence) {
      // add the sample groups met on a circle of the radius around the origin
      final RegionGraph adjacency = new RegionGraph(100, radius / 10.0, localPoints, null);
      adjacency.build();
      final Set<Integer> hits = new HashSet<Integer>();

      for (final MutablePoint2f direction : DIRECTIONS) {
        final Cell cell = adjacency.cellAt(0.0, radius * direction.x, radius * direction.y);
        if (cell != null) {
          hits.add(cell.getIndex());
        }
      }

      for (final Integer index : hits) {
        final CellGroup neighbor = adjacency.groupAt(index.intValue());
        if (neighbor != null && !CollectionUtil.isEmpty(neighbor.collectPoints())) {
          hull.addAll(neighbor.collectPoints());
        }
      }
    }
    // fit a line through the samples, starting at a right angle
    final double[] state = new double[] {
      Math.PI / 2.0,
      0.0
    };
    final double[] offset = new double[hull.size()];
    final CircleFit function = new LineOptimizer(radius);
    function.setState(state);
    function.fit(hull, null, offset);
    final double[] solution = function.getState();
    // The fit is accepted only when a state comes back and getMaxRange is at most 1e-5; otherwise
    // the result is null, and findNextPoint tries its next length.
    if (solution != null && !(function.getMaxRange() > epsilon)) {
      final Vector3Double model = LineOptimizer.directionOf(solution);
      // Flipping makes the fitted direction's x non-negative, so it points ahead of the origin
      // rather than behind it.
      if (model.x < 0.0D) {
        model.negate();
      }
      // the farthest sample along the fitted direction
      double far = Double.NEGATIVE_INFINITY;
      // far is the largest projection of any kept sample onto the fitted direction, in frame
      // units; traceContourDetailed advances the tip by this amount.
      for (final Point2 sample : hull) {
        final double dot = Geometry2.dotComponents(sample.getX(), sample.getY(), sample.getZ(), model.x, model.y, model.z);
        if (dot > far) {
          far = dot;
        }
      }
      final Vector3Double traverse = frame.toWorldVector(model.x, model.y, model.z);
      // Holds the direction mapped back to world space, the radius unchanged, and far.
      return new Triple<Vector3Double, Double, Double>(traverse, radius, far);
    }
    return null;
  }

  private static Feature2[] emitTraces(final List<Triple<MutablePoint3d, Double, Integer>> segment, final Feature2 candidate, final Feature2 feature, final String contourLabel, final AppState appState, final boolean style, final Item item, final boolean displayCollected, final double EPSILON, final boolean reduce) {
    // Returns null when the segment has fewer than two entries or there is no app state. Otherwise
    // the points are copied out and the second values averaged into median.
    if (segment == null || segment.size() < 2 || appState == null) {
      return null;
    }
    final int minSegments = 5;
    final double reduction = 1.2;
    final Document3 doc = appState.getDocument();
    double median = 0.0;
    final List<MutablePoint3d> points = new ArrayList<MutablePoint3d>();
    for (final Triple<MutablePoint3d, Double, Integer> point1 : segment) {
      points.add(point1.getFirst());
      median += point1.getSecond().doubleValue();
    }
    median = median / segment.size();
    // The cast holds because points was created as an ArrayList just above.
    final ArrayList<MutablePoint3d> list = (ArrayList<MutablePoint3d>) points;
    // Runs longer than five entries are thinned by Polygons.reducePoints with tolerance
    // EPSILON*median; for example, 0.1 * 2.0 = 0.2 for a magnitude of 2.0.
    if (displayCollected && segment.size() > minSegments) {
      Polygons.reducePoints(list, (float) (EPSILON * median));
    }
    Feature2 result = candidate;
    Feature2 mask = feature;
    // The styled feature is created and styled only on the first call. Later calls replace its
    // points and length and send a structure change notification.
    if (style && item != null) {
      boolean found = true;
      if (result == null) {
        found = false;
        result = new Feature2(null, doc);
        result.setClosed(false);
        result.setLabel(contourLabel, false);
      }
      result.setPoints(list);
      result.setLength(median, false);
      result.refresh();
      result.notifyChange(ChangeType.STRUCTURE_MODIFIED, true);
      if (!found) {
        result.applyStyle(item, null, true, true, false, true);
      }
    }
    if (reduce) {
      // The mask is created once and placed under EXCLUDE isolation. Its length is 1.2 times the
      // mean magnitude.
      if (mask == null) {
        mask = new Feature2(null, doc);
        mask.setClosed(false);
        appState.isolate(mask, doc, IsolationMode.EXCLUDE);
      }
      mask.setPoints(list);
      mask.setLength(reduction * median, false);
      mask.finish();
    }
    // Slot 0 is the styled feature and slot 1 the mask; either may be null, depending on style,
    // item and reduce.
    return new Feature2[] {
      result,
      mask
    };
  }

  @Deprecated
  public static PropertyStore analyzeShape(final MutablePoint3d originPoint, final Document3 doc) {
    final double PROXIMITY = 0.03d;
    final double MEDIAN = 0.002;
    final int count = 8;
    final double FOV = 0.005;
    final double SPAN = 0.8;
    // 1.5 * 0.8 = 1.2 is the search distance passed to HitSearch.findNearestHit.
    final double cuttoff = 1.5 * SPAN;
    if (doc == null) {
      return null;
    }
    final SceneDocument scene = doc.getScene();
    if (scene == null) {
      return null;
    }
    final Bounds2 modelData = scene.getModelData();
    if (modelData == null) {
      return null;
    }
    final List<PersistentMap> handlers = new ArrayList<PersistentMap>();
    handlers.add(scene.getHandler());
    final Item item = doc.getSettings().getStyle(true);
    final boolean style = true;
    final String filepath = doc.getPathString();
    // The output directory is the document path plus a suffix from the text table, created here
    // before tracing.
    final Path parent = Paths.get(filepath + messages[4]);
    FileUtil.ensureDirectory(parent);
    final Cluster hit = HitSearch.findNearestHit(originPoint, cuttoff, MEDIAN, PROXIMITY, new RangeLimit(true, FOV, SPAN), doc, handlers, null, false, 0, null, null, true, null, 2);
    boolean success = false;
    final PropertyStore result = new PropertyStore();
    String debug;
    if (hit != null) {
      final Vector3Double normal = hit.getSurface().getNormal();
      final String radius = CollectionUtil.format(Double.valueOf(hit.radius));
      final String position = CollectionUtil.join(hit.getX(), hit.getY(), hit.getZ(), " ");
      final String axis = CollectionUtil.join(normal.x, normal.y, normal.z, " ");
      debug = messages[8] + radius + messages[3] + position + messages[6] + axis;
      final AppState app = new AppState(modelData, null, true, messages[24]);
      final Map<SpatialTile, SpatialTile> cache = new HashMap<SpatialTile, SpatialTile>();
      final MutablePoint3d writePoint = new MutablePoint3d(hit.getX(), hit.getY(), hit.getZ());
      final Vector3Double veer = hit.getSurface().getNormal();
      // count, which is 8, is passed as the tolerance that traceContour receives.
      final Feature2 trace1 = ContourPlanner.traceContour(writePoint, veer, hit.radius, app, count, parent, messages[9], cache, style, item);
      // trace the opposite direction
      veer.negate();
      final Feature2 trace2 = ContourPlanner.traceContour(writePoint, veer, hit.radius, app, count, null, null, cache, style, item);
      if (trace1 != null || trace2 != null) {
        final List<Point3Base> point1 = trace1 != null ? trace1.getPoints(false) : null;
        final List<Point3Base> point2 = trace2 != null ? trace2.getPoints(false) : null;
        final List<Point3Base> points = new ArrayList<Point3Base>();
        if (trace1 == null) {
          points.addAll(point2);
        } else if (trace2 == null) {
          points.addAll(point1);
        } else {
          // join the reversed second trace with the first, skipping the shared start point
          for (int i = point2.size() - 1; i >= 0; i--) {
            points.add(point2.get(i));
          }
          for (int i = 1; i < point1.size(); i++) {
            points.add(point1.get(i));
          }
        }
        // The combined weight is the count-weighted mean of the traces' line widths: counts 10 and
        // 30 with widths 2 and 1 give (20 + 30) / 40 = 1.25.
        double weight = 0;
        int contourLength = 0;
        if (trace1 != null) {
          weight += (double) (trace1.getCount() * trace1.getLineWidth());
          contourLength += trace1.getCount();
        }
        if (trace2 != null) {
          weight += (double) (trace2.getCount() * trace2.getLineWidth());
          contourLength += trace2.getCount();
        }
        weight = weight / contourLength;
        final Feature2 trace = new Feature2(null, doc);
        trace.setClosed(false);
        trace.setPoints(points);
        trace.setWeight((float) weight, false);
        trace.setName(messages[22], false);
        trace.applyStyle(item, "", true, true, false, true);
        if (style) {
          // style is fixed true here, so the individual traces are also stored in the shared
          // AppContext together with a flag.
          final List<Feature2> samples = new ArrayList<Feature2>();
          if (trace1 != null) {
            samples.add(trace1);
          }
          if (trace2 != null) {
            samples.add(trace2);
          }
          final PropertyStore data = new PropertyStore();
          data.put(messages[21], samples);
          data.put(messages[7], Boolean.valueOf(true));
          AppContext.getInstance().store(data);
        }
        result.put(messages[10], trace);
        debug = debug + messages[15];
        success = true;
      } else {
        debug = debug + messages[30];
        success = false;
      }
      // The tiles cached by both traces are invalidated once after both have finished.
      SpatialTile.invalidateAll(cache);
    } else {
      debug = messages[2];
    }
    // The success flag and debug text go into every returned store, whether or not a hit was
    // found.
    result.put(messages[12], Boolean.valueOf(success));
    result.put((Object) messages[5], (Object) debug);
    return result;
  }
}
