package unnamed;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * A source of points: an octree tile, a file, a buffer, or a filtered or thinned view of
 * another source. Points are read every {@code stride}-th one.
 */
public interface PointSource extends Iterable<Point2> {

	/** The number of points. */
	long getCount();

	/** Completes with true once the points can be read without waiting. */
	CompletableFuture<Boolean> loadAsync();

	/** The points, every {@code stride}-th one. */
	Iterator<Point2> iteratorAt(int stride);

	/** Whether the points are held in memory. */
	boolean hasCache();

	/** Whether the points can be read from their file. */
	boolean isFileAvailable();

	/** A name to show for the source. */
	String describe();

	@Override
	default Iterator<Point2> iterator() {
		return iteratorAt(1);
	}

	/** The points, every {@code stride}-th one, as a stream. */
	default Stream<Point2> points(final int stride, final boolean parallel) {
		final Iterator<Point2> points = iteratorAt(stride);
		if (points == null) {
			return Stream.empty();
		}
		return StreamSupport.stream(Spliterators.spliteratorUnknownSize(points, Spliterator.ORDERED), parallel);
	}

	default Stream<Point2> nonNullStream(final int stride, final boolean parallel) {
		return points(stride, parallel);
	}

	/** This source with only the points that pass the filter. */
	default PointSource filtered(final Predicate<Point2> filter) {
		return filter == null ? this : new FilteredSource(this, this, filter);
	}

	/** The bounds of all the points, after the transform when one is given. */
	default BoundingBox2 buildPreview(final TaskConfig config, final UnaryOperator<Point2> transform) {
		final BoundingBox2 box = new BoundingBox2();
		final Iterator<Point2> points = iteratorAt(1);
		while (points != null && points.hasNext()) {
			Point2 point = points.next();
			if (point != null && transform != null) {
				point = transform.apply(point);
			}
			if (point != null) {
				box.include(point.toPoint3d());
			}
		}
		return box;
	}
}
