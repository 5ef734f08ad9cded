package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector2Double;
import geometry.Vector3Double;

import java.util.ArrayList;
import java.util.List;

/**
 * Analyzes a polyline of 3D points for curvature, plane-curve segments and arc fits. All results
 * are public fields filled by the constructor.
 */
public class CurvatureAnalyzer
	{
	public static final int MIN_POINTS = 10;
	// number of points in the sliding window of the arc fit
	private static final int WINDOW_SIZE = 8;
	private static final int MIN_SEGMENT_POINTS = 2;

	// angle threshold for arc detection
	private static final double ANGLE_THRESHOLD = Geometry2.degreesToRadians(
			5f); // 5 degrees
	// used for circle size threshold
	private static final double SIN_ANGLE = Math.sin(CurvatureAnalyzer.ANGLE_THRESHOLD);
	// fraction of the bounding box diagonal
	private static final double RELATIVE_TOLERANCE = 0.1d;

	public List<MutablePoint3d> points;
	public double tolerance;
	public Frame2 projection;
	public List<MutablePoint3d> mappedPoints;
	public List<Double> arcLengths;
	public List<Vector2Double> firstDerivatives;
	public List<Vector2Double> secondDerivatives;
	public List<Double> curvatures;
	public Cluster[] candidateFits;
	public List<Cluster> fittedArcs;

	public int[] segmentIds;

	/**
	 * Analysis runs at once. With a null list or fewer than MIN_POINTS points, every result field
	 * stays null.
	 */
	public CurvatureAnalyzer(List<MutablePoint3d> pSelected, double pConstraintRadius)
		{
		points = pSelected;
		tolerance = pConstraintRadius;
		analyze();
		}

	/**
	 * Order matters only in that each step resets its own outputs first. The three steps read only
	 * points and tolerance, not each other's results.
	 */
	private void analyze()
		{
		if (points == null)
			return;
		if (points.size() < CurvatureAnalyzer.MIN_POINTS)
			return;

		computeCurvature();
		labelSegments();
		fitArcs();
		}

	/*
	 * Curvature of a plane curve given in the parametric form F(t) = (x(t), y(t)):
	 *
	 *      x'(t) y''(t) - y'(t) x''(t)
	 * K = -----------------------------
	 *     ((x'(t))^2 + (y'(t))^2)^(3/2)
	 *
	 * The points are projected into a local plane frame first. They are not assumed
	 * to be equidistant, so the derivatives are taken with respect to arc length.
	 */
	private boolean computeCurvature()
		{
		projection = null;
		mappedPoints = null;
		arcLengths = null;
		firstDerivatives = null;
		secondDerivatives = null;
		curvatures = null;

		// Without a normal the points cannot be projected, so all curvature outputs stay null.
		Vector3Double normal = Polygons.computeNormal(points);
		if (normal == null) return false;
		projection = new Frame2();
		projection.setNormal(normal, false);
		projection.setOrigin(points.get(0));
		mappedPoints = new ArrayList<MutablePoint3d>();
		for (MutablePoint3d point : points)
			mappedPoints.add(projection.toLocal(point));

		// Cumulative 2D distance along the projected polyline, with 0 for the first point. For
		// example, (0,0), (3,4), (3,10) give 0, 5, 11.
		arcLengths = new ArrayList<Double>();
		double length = 0d;
		MutablePoint3d last = null;
		for (MutablePoint3d pt : mappedPoints)
			{
			if (last != null)
				{
				double dx = pt.x - last.x;
				double dy = pt.y - last.y;
				length += Math.sqrt(dx * dx + dy * dy);
				}
			arcLengths.add(Double.valueOf(length));
			last = pt;
			}

		// 2D
		// first derivatives
		firstDerivatives = new ArrayList<Vector2Double>();
		// Produces n-1 tangents, one per edge. Dividing by the edge length makes each one unit
		// length. Two equal consecutive points give dl of zero, which turns that tangent into NaN
		// or infinity.
		for (int i = 0; i < (mappedPoints.size() - 1); i++)
			{
			MutablePoint3d pt0 = mappedPoints.get(i);
			MutablePoint3d pt1 = mappedPoints.get(i + 1);
			double dx = pt1.x - pt0.x;
			double dy = pt1.y - pt0.y;
			double dl = arcLengths.get(i + 1).doubleValue() - arcLengths.get(i).doubleValue();
			firstDerivatives.add(new Vector2Double(dx / dl, dy / dl));
			}

		// second derivatives
		secondDerivatives = new ArrayList<Vector2Double>();
		// Produces n-2 entries. Entry i uses the length of edge i as the step between tangents i
		// and i+1.
		for (int i = 0; i < (mappedPoints.size() - 2); i++)
			{
			Vector2Double tangent0 = firstDerivatives.get(i);
			Vector2Double tangent1 = firstDerivatives.get(i + 1);
			double ddx = tangent1.x - tangent0.x;
			double ddy = tangent1.y - tangent0.y;
			double dl = arcLengths.get(i + 1).doubleValue() - arcLengths.get(i).doubleValue();
			secondDerivatives.add(new Vector2Double(ddx / dl, ddy / dl));
			}

		// curvatures
		curvatures = new ArrayList<Double>();
		// Index i here lines up with first and second derivative index i. Because the tangents are
		// unit vectors, the denominator is close to 1, and the sign gives the turning direction.
		for (int i = 0; i < (mappedPoints.size() - 2); i++)
			{
			Vector2Double tangent = firstDerivatives.get(i);
			Vector2Double curvature = secondDerivatives.get(i);
			double kappa = (tangent.x * curvature.y - tangent.y * curvature.x)
					/
					Math.pow(tangent.x * tangent.x + tangent.y * tangent.y, 1.5d);
			curvatures.add(Double.valueOf(kappa));
			}

		return true;
		}

	// create segments based on plane curve fit
	private boolean labelSegments()
		{
		segmentIds = null;
		if (points == null) return false;
		if (points.size() < 2) return false;
		int id = 0;
		MutablePoint3d last = points.get(0);
		MutablePoint3d pt0 = last;
		MutablePoint3d pt1 = points.get(1);
		List<MutablePoint3d> pts = new ArrayList<MutablePoint3d>();
		pts.add(pt0);
		pts.add(pt1);
		Vector3Double normal = Geometry2.planeNormal(pt0, pt1);
		if (normal == null) return false;
		segmentIds = new int[points.size()];
		for (int i = 0; i < segmentIds.length; i++)
			segmentIds[i] = -1;
		// The first two points always seed segment 0.
		segmentIds[0] = id;
		segmentIds[1] = id;
		int length = 2;

		int i = 2;
		for (; i < points.size(); i++)
			{
			MutablePoint3d pt = points.get(i);
			// test if on plane
			double eps = tolerance;
			double ds = Geometry2.signedDistance(pt, last, normal);
			boolean onPlaneToTolerance = Math.abs(ds) < eps;
			// if on plane and good tolerance to curvature, add
			if (onPlaneToTolerance)
				{
				List<MutablePoint3d> testList = new ArrayList<MutablePoint3d>();
				testList.addAll(pts);
				testList.add(pt);
				DataSeries curve = SphereFit.fit(testList, (short[]) null);
				Vector3Double normal2 = curve.points[curve.endIndex];
				// Flipping the fitted normal to agree with the previous one keeps the signed
				// distances comparable from step to step.
				if (Geometry2.dot(normal2, normal) < 0)
					{
					normal2 = new Vector3Double(normal2);
					normal2.negate();
					}
				MutablePoint3d center = curve.style;
				onPlaneToTolerance = true;
				for (MutablePoint3d test : testList)
					{
					ds = Geometry2.signedDistance(test, center, normal2);
					if (Math.abs(ds) > tolerance)
						{
						onPlaneToTolerance = false;
						break;
						}
					}
				if (onPlaneToTolerance)
					{
					// use the trial fit
					pts = testList;
					normal = normal2;
					last = center;
					segmentIds[i] = id;
					length++;
					}
				}
			// if conditions, append segment
			// if not, start a new segment from the last two points
			// segments of length 2 represent low curvature, and low importance
			if (!onPlaneToTolerance)
				{
				id++;
				// A new segment reuses the previous point, so point i-1 moves to the new id.
				MutablePoint3d ptj = points.get(i - 1);
				MutablePoint3d ptk = points.get(i);
				pts = new ArrayList<MutablePoint3d>();
				pts.add(ptj);
				pts.add(ptk);
				normal = Geometry2.planeNormal(ptj, ptk);

				// invalidate the points before a short previous segment
				if (length - 1 <= 2)
					{
					if (i - 3 >= 0) segmentIds[i - 3] = -1;
					if (i - 2 >= 0) segmentIds[i - 2] = -1;
					}
				segmentIds[i - 1] = id;
				segmentIds[i] = id;
				length = 2;
				}
			}
		// run loop again thru segments and find runs of equal ids
		// if run is 2 or less, label the segments as -1
		for (int ii = 0; ii < segmentIds.length - 1; ii++)
			{
			if (segmentIds[ii] != -1)
				{
				// run has segmentIds[ii] as head
				int head = segmentIds[ii];
				int count = 1;
				for (int k = ii + 1; k < segmentIds.length; k++, count++)
					if (segmentIds[k] != head) // segment has ended
						break;

				// Check if run is 2 or fewer points
				if (count <= 2) // fewest points for a segment is 2
					{
					// mark the points of the run as invalid by setting segment id to -1
					for (int jj = 0; jj < count; jj++)
						{
						int targetIndex = ii + jj;
						segmentIds[targetIndex] = -1;
						}
					}
				ii += count - 1;
				}

			}
		return true;
		}

	/**
	 * Fits a circle to every window of WINDOW_SIZE consecutive points. It then merges consecutive
	 * fits whose centers agree within tolerance into a single arc fit.
	 */
	private boolean fitArcs()
		{
		// fit the sliding window to radius of curvature
		candidateFits = null;
		fittedArcs = null;
		if (points == null) return false;
		int wSize = WINDOW_SIZE;
		if (points.size() < wSize) return false;
		// Sized to the point count, but only the first N-W+1 entries can be filled. The rest stay
		// null.
		candidateFits = new Cluster[points.size()];
		for (int start = 0; start < points.size() - wSize + 1; start++)
			{
			// load window
			List<MutablePoint3d> pts = new ArrayList<MutablePoint3d>();
			for (int offset = 0; offset < wSize; offset++)
				{
				// 0 <= start <= N - W
				pts.add(points.get(start + offset));
				}
			// pts are a candidate piece of curves
			Frame2 frame = Frame2.fromPoints(pts, false);
			if (frame != null)
				{
				// project points to frame
				List<Point2> aPoints = new ArrayList<Point2>();
				List<Integer> tracker = new ArrayList<Integer>();
				BoundingBox2 box = new BoundingBox2();
				for (int offset = 0; offset < pts.size(); offset++)
					{
					MutablePoint3d point = frame.toLocal(pts.get(offset));
					box.includePoint(point);
					aPoints.add(new Vec2(point.x, point.y)); // for fitCircles
					tracker.add(Integer.valueOf(start + offset));
					}
				// upper bound for the circle radius from the chord between first and last point
				Point2 pt0 = aPoints.get(0);
				Point2 ptX = aPoints.get(aPoints.size() - 1);
				// This is the radius at which the chord subtends ANGLE_THRESHOLD: chord / (2 sin
				// 5°). A chord of 1 gives about 0.5 / 0.0872 = 5.74. Larger circles are too flat
				// to count as arcs.
				double maxRadius = 0.5d * Geometry2.distanceBetween(pt0.toPoint3d(), ptX.toPoint3d()) / SIN_ANGLE;

				// threshold on the diagonal of the bounding box
				double fraction = RELATIVE_TOLERANCE * box.diagonal();
				// Windows whose extent exceeds the fraction of the box diagonal are skipped and
				// leave a null entry.
				if (box.maxExtent() > fraction)
					continue;
				Cluster fit1 = ClusterSet.fitCircle(aPoints, tracker, frame, Config.circleFitMode, 0d, maxRadius);
				if (fit1 != null)
					if (fit1.radius > maxRadius)
						continue;

				candidateFits[start] = fit1;
				}
			}

		// run loop again thru fits and group consecutive fits whose centers lie within tolerance
		List<Cluster> clusters = null;
		fittedArcs = new ArrayList<Cluster>();
		boolean terminate = false;
		int start = 0;
		// Walks the window fits in order. A null fit, a center too far from the group, or the end
		// of the list closes the current group.
		while (!terminate)
			{
			boolean groupStart = false;
			boolean newGroup = false;
			Cluster fit = candidateFits[start];
			if (fit == null)
				{
				groupStart = true;
				}
			if (fit != null)
				{
				if (clusters == null)
					clusters = new ArrayList<Cluster>();
				if (clusters.size() == 0)
					{
					clusters.add(fit);
					}
				else
					{
					// try to add this clusters
					BoundingBox2 box2 = new BoundingBox2();
					for (Cluster c : clusters)
						{
						box2.include(c.getX(), c.getY(), c.getZ());
						}
					box2.include(fit.getX(), fit.getY(), fit.getZ());
					double diagonal = box2.diagonal();
					// The bounding box of all centers in the group, plus this one, must stay
					// smaller than tolerance.
					if (diagonal < tolerance)
						{
						// merge  
						clusters.add(fit);
						}
					else
						{
						groupStart = true;
						newGroup = true;
						}
					}
				}
			// advance and stop after the last window
			start++;
			if (start >= (points.size() - wSize + 1))
				{
				terminate = true;
				// got to the end
				groupStart = true;
				}
			if (groupStart)
				{
				// fit one arc to the points of the grouped fits
				if (clusters != null)
					if (clusters.size() >= 2)
						{
						// combine the list of points that make up these circles
						List<Integer> indices = new ArrayList<Integer>();
						// Overlapping windows share points. Each index is taken once, and
						// first-seen order is kept.
						for (Cluster cluster : clusters)
							for (Integer index : cluster.indices)
								if (!indices.contains(index))
									indices.add(index);
						// build the frame for this cluster
						List<MutablePoint3d> arcPts = new ArrayList<MutablePoint3d>();
						for (Integer index : indices)
							{
							arcPts.add(points.get(index.intValue()));
							}
						Frame2 frame3 = Frame2.fromPoints(arcPts, false);
						// transform to local coords
						List<Point2> pts = new ArrayList<Point2>();
						List<Integer> indexes = new ArrayList<Integer>();
						// make a cluster of all the clustered arcs
						for (int i = 0; i < arcPts.size(); i++)
							{
							MutablePoint3d point = frame3.toLocal(arcPts.get(i));
							pts.add(new Vec2(point.x, point.y));
							indexes.add(indices.get(i));
							}
						// The merged arc has no upper radius bound, unlike the window fits.
						Cluster clusterArc = ClusterSet.fitCircle(pts, indexes, frame3, Config.circleFitMode, 0d,
								Double.POSITIVE_INFINITY);

						fittedArcs.add(clusterArc);
						// the clusters are released below
						}
				clusters = null;
				}
			// start a new group with this fit
			if (newGroup)
				{
				clusters = new ArrayList<Cluster>();
				clusters.add(fit);
				}
			}
		return true;
		}
	}
