package unnamed;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Double;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;

public class SegmentTracer {

	/**
	 * Follows a segment step by step from a starting point, adding each
	 * found frame to the frame list and updating the segment shape.
	 *
	 * @param point starting point of the segment search
	 * @param frame frame at the starting point, or null
	 * @param handler state used to collect nodes near each point
	 * @param separation distance between successive search points
	 * @param frames existing frames
	 * @param append whether to add frames to the end of the list instead of the start
	 * @param feature3 existing segment item, or null
	 * @param item3 item from which to obtain the document
	 * @return the updated segment item
	 */

	private static Item2 traceSegments(MutablePoint3d point,
									   Frame2 frame,
									   AppState handler,
									   double separation,
									   List<Frame2> frames,
									   boolean append,
									   Item2 feature3,
									   Item3 item3) {
		int count = 0;

		Item2 result = feature3;

		// Loops until no further frame is found; each step starts one separation ahead of the last
		// frame along its normal.
		while (true) {
			count++;
			frame = findNextSegment(point, handler, handler.getDocument(), frame, separation);
			if (frame == null) {
				return result;
			}
			// The shape is rebuilt after every new frame so it always passes through all collected
			// origins.
			result = updateSegmentShape(frame, frames, append, result, item3);
			point = Geometry2.pointAlong(
					frame.getOrigin(),
					frame.getNormal(),
					separation
			);
		}
	}

	/**
	 * Adds the frame to the list (reversed at the start when not appending)
	 * and rebuilds the segment shape through the frame origins.
	 */
	private static Item2 updateSegmentShape(Frame2 transform,
										 List<Frame2> frames,
										 boolean append,
										 Item2 feature3,
										 Item3 item3) {
		if (transform == null) {
			return feature3;
		}
		if (append) {
			frames.add(transform);
		} else {
			Frame2 rev = new Frame2(transform);
			rev.reverse();
			frames.add(0, rev);
		}
		// A shape needs two origins, so the item is only created once a second frame exists.
		if (frames.size() < 2) {
			return feature3;
		} else {
			if (feature3 == null) {
				feature3 = new Feature2(null, item3.getDocument());
				// Profile is a trapezoid: the top edge spans the full width of 0.12 at height 0,
				// the bottom edge a third of that, 0.04, at depth -0.16.
				double width = 0.12;
				List<MutablePoint2d> pts = new ArrayList<>();
				pts.add(new MutablePoint2d(-width / 6d, -0.16));
				pts.add(new MutablePoint2d(+width / 6d, -0.16));
				pts.add(new MutablePoint2d(+width / 2d, 0.0));
				pts.add(new MutablePoint2d(-width / 2d, 0.0));
				Feature2 seg = (Feature2) feature3;
				seg.setProfile(pts);
				seg.updateShape();
				feature3.attachTo(item3, null, true, true, true, true);
			}
			List<MutablePoint3d> framePoints = new ArrayList<>();
			for (Frame2 frame : frames) {
				MutablePoint3d pt = frame.getOrigin();
				framePoints.add(pt);
			}
			Feature2 segment2 = (Feature2) feature3;
			segment2.setPoints(framePoints, 0.06d);
			feature3.refresh();
			feature3.invalidate();
			feature3.notifyChange(ChangeType.RECALCULATE_SHAPE, true);
		}
		return feature3;
	}

	public static void startQuery(MutablePoint3d point3,
								  Item3 item3,
								  ProgressPanel progressPanel) {
		Document3 doc = item3.getDocument();
		if (doc == null) {
			return;
		}
		SceneDocument scene = doc.getScene();
		if (scene == null) {
			return;
		}
		if (! (scene.getHandler() instanceof FileRegistry reg)) {
			return;
		}
		Bounds2 bounds = reg.getBounds();

		if (bounds == null) {
			return;
		}

		List<FileRegistry> fileRegs = new ArrayList<>();
		fileRegs.add(reg);

		// A registry whose spatial tree has no valid extent holds nothing to search, so no task is
		// started.
		if (! BoundingBox2.isValid(bounds.getExtent(true))) {
			return;
		}
		TraceTask task = new TraceTask(
			progressPanel,
			progressPanel,
			bounds,
			doc,
			point3,
			item3
		);
		task.execute();
	}

	/**
	 * Traces forward from the point, then backward from the first found
	 * frame, and hides the resulting segment.
	 */
	static Item2 buildTrace(AppState handler,
									MutablePoint3d point,
									Item3 item3) {
		double sep = 0.5;
		Item2 total = null;

		List<Frame2> frames = new ArrayList<>();

		Item2 resulting = traceSegments(new MutablePoint3d(point),
				null, handler, sep, frames, true, total, item3);

		// The second pass prepends frames, tracing the other way from the start.
		boolean addLast = false;
		MutablePoint3d p;
		Frame2 f;
		if (CollectionUtil.isEmpty(frames)) {
			p = new MutablePoint3d(point);
			f = null;
		} else {
			// The first frame is copied and reversed so the backward pass steps away from the
			// forward trace without changing the stored frame.
			f = new Frame2(frames.get(0));
			f.reverse();
			p = Geometry2.pointAlong(f.getOrigin(), f.getNormal(), sep);
		}

		resulting = traceSegments(p, f, handler, sep, frames, addLast, resulting, item3);
		if (resulting != null) {
			resulting.setVisible(false);
		}
		return resulting;
	}

	/**
	 * Searches the area around a point for nodes and fits the next frame
	 * of the segment to them.
	 *
	 * @param point the point to base the search around
	 * @param handler state used to collect the nodes
	 * @param doc document used for the search region
	 * @param previous previous frame, or null at the start
	 * @param separation distance between search points
	 * @return the next frame, or null if none is found
	 */
	private static Frame2 findNextSegment(MutablePoint3d point,
										  AppState handler,
										  Document3 doc,
										  Frame2 previous,
										  double separation) {
		// Search region around the point: its extent along y and its depth.
		final double areaWidth = 0.5;
		final double areaHeight = 0.8;
		Item2 transform;

		if (previous != null) {
			Frame2 copy = new Frame2(previous);
			copy.setOrigin((Tuple3d) point);
			// With a previous frame the region follows that frame's orientation, moved to the new
			// point.
			transform = ChangeResult.createFromFrame(copy, doc, areaHeight, areaWidth / 2d, 0.5);
		} else {
			Bound half = new Bound(null, doc);
			double halfLength = areaHeight;
			Vector3Double up = new Vector3Double(0.0, 1.0, 0.0);

			// Without a previous frame the region spans areaWidth vertically, from 0.25 below to
			// 0.25 above the point.
			MutablePoint3d below = Geometry2.pointAlong(point, up, -0.5 * areaWidth);
			MutablePoint3d above = Geometry2.pointAlong(point, up, +0.5 * areaWidth);
			half.setEnds(below, above, halfLength);
			half.finish();
			transform = half;
		}
		List nodes = handler.collectNodes(transform, Node2::new);
		if (CollectionUtil.isEmpty(nodes)) {
			return null;
		}
		double sep = 0.025;
		double start = point.y - 0.5 * areaWidth;
		// With areaWidth 0.5 and bin width 0.025 this gives 20 bins covering the full vertical
		// span from start.
		int binCount = (int) (areaWidth / sep);
		Histogram histogram = new Histogram(
				binCount, sep, start
		);
		for (Object node : nodes) {
			histogram.addValue(((Point2) node).getY());
		}
		Histogram partition = histogram.extractPeaks(1, true, 0.05);
		double coord = Double.POSITIVE_INFINITY;

		// Take the highest occupied bin.
		for (int j = binCount - 1; j >= 0; --j) {
			if (partition.getBin(j) > 0) {
				// The bin centre; for example bin 19 lies at start + 0.4875.
				coord = start + (j + 0.5) * sep;
				break;
			}
		}
		if (coord == Double.POSITIVE_INFINITY) {
			return null;
		}
		// Inspect only those points that lie in that bin's neighbourhood
		List<Point2> anchors = new ArrayList<>();
		for (Object node : nodes) {
			Point2 candidate = (Point2) node;
			// Nodes within one bin width of the centre count, so neighbouring bins contribute too.
			if (Math.abs(coord - candidate.getY()) < sep) {
				anchors.add(candidate);
			}
		}
		if (CollectionUtil.isEmpty(anchors)) {
			return null;
		}
		// Fit a direction to the anchor points; it must stay close to the
		// previous frame's normal and is oriented along it.
		DataSeries fit = SphereFit.fit(anchors, (short[]) null);
		Vector3Double dir = new Vector3Double(
				fit.points[fit.endIndex]
		);

		final double maxDeviation = 2.5;

		double cosine = Math.cos(Geometry2.toRadians(maxDeviation));
		Vector3Double dir0 = (previous != null) ? previous.getNormal() : null;
		if (dir0 != null) {
			// A direction more than 2.5 degrees from the previous normal ends the trace; an
			// aligned but opposite one is flipped to keep the walking direction.
			if (Geometry2.isAligned(dir, dir0, cosine, true)) {
				if (Geometry2.dot((Vector3Base) dir, (Vector3Base) dir0) < 0) {
					dir.negate();
				}
			} else {
				return null;
			}
		}
		MutablePoint3d origin = fit.style;

		if (previous != null) {
			// A new origin too close to the previous one would stall the walk, so it ends the
			// trace instead.
			if (Geometry2.distance((Tuple3Distance) previous.getOrigin(),
						(Tuple3Distance) origin) < Config.minSeparation) {
				return null;
			}
		}

		// Create a frame using the fit data

		Frame2 frame = new Frame2();
		frame.setOrigin((Tuple3d) origin);
		frame.setNormal((Vector3Base) dir, false);

		return frame;
	}
}
