package unnamed;

import java.util.Iterator;

/**
 * The points of a file source, each copied into the same reused point.
 */
public class FileSourceIterator implements Iterator<Point2> {

	final FileSource owner;
	private final IntersectionResult point;
	private final Iterator<Point2> points;

	public FileSourceIterator(FileSource owner, IntersectionResult point, Iterator<Point2> points) {
		this.owner = owner;
		this.point = point;
		this.points = points;
	}

	@Override
	public boolean hasNext() {
		return points.hasNext();
	}

	@Override
	public Point2 next() {
		Point2 next = points.next();
		point.setPosition(next.getFloatX(), next.getFloatY(), next.getFloatZ());
		point.setColor(next.getStyle());
		point.setGroup(next.getGroup());
		point.setWeight(next.getWeight());
		return point;
	}
}
